/*
 * Declares one string constant per table name, plus tablesAll, which lists all of them in a single
 * array.
 */
package com.dalvevex.arbdatabase;

public class ArbDbTables {
    /**
     * Each value is its identifier with the first letter capitalized; for example, billItems is
     * "BillItems" and pos is "Pos". A new constant is not in tablesAll unless it is also added to
     * the array below.
     */
    public static final String accounts = "Accounts";
    public static final String customers = "Customers";
    public static final String hosts = "Hosts";
    public static final String tables = "Tables";
    public static final String printers = "Printers";
    public static final String prices = "Prices";
    public static final String parts = "Parts";
    public static final String groups = "Groups";
    public static final String materials = "Materials";
    public static final String stores = "Stores";
    public static final String notes = "Notes";
    public static final String gallery = "Gallery";
    public static final String taxes = "Taxes";
    public static final String serial = "Serial";
    public static final String billsPatterns = "BillsPatterns";
    public static final String bondsPatterns = "BondsPatterns";
    public static final String posPatterns = "PosPatterns";
    public static final String posBondsPatterns = "PosBondsPatterns";
    public static final String entryBonds = "EntryBonds";
    public static final String entryBondsItems = "EntryBondsItems";
    public static final String bills = "Bills";
    public static final String billItems = "BillItems";
    public static final String pos = "Pos";
    public static final String posItems = "PosItems";
    public static final String posBonds = "PosBonds";
    public static final String bonds = "Bonds";
    public static final String moveStores = "MoveStores";
    public static final String manufactureOperation = "ManufactureOperation";
    public static final String manufactureForm = "ManufactureForm";
    public static final String manufactureFormItems = "ManufactureFormItems";
    public static final String users = "Users";
    public static final String userOptions = "UserOptions";
    public static final String orders = "Orders";
    public static final String orderItems = "OrderItems";
    public static final String patients = "Patients";
    public static final String appointments = "Appointments";
    public static final String typeApp = "TypeApp";
    public static final String reviews = "Reviews";
    public static final String employees = "Employees";
    public static final String salarySystem = "SalarySystem";
    public static final String permanences = "Permanences";
    public static final String ordersWeb = "OrdersWeb";
    public static final String ordersItemsWeb = "OrdersItemsWeb";
    public static final String paymentsWeb = "PaymentsWeb";
    public static final String options = "Options";
    public static final String network = "Network";
    public static final String userAcc = "UserAcc";

    /**
     * Holds all 47 constants above, each exactly once and in declaration order. Any loop over this
     * array therefore visits every name, in the same order as the declarations.
     */
    public static final String tablesAll[]  =
    {accounts, customers, hosts,
     tables, printers, prices, parts,
     groups, materials, stores,
     notes, gallery, taxes,
     serial, billsPatterns, bondsPatterns,
     posPatterns, posBondsPatterns,
     entryBonds, entryBondsItems, bills,
     billItems, pos, posItems,
     posBonds, bonds, moveStores,
     manufactureOperation, manufactureForm, manufactureFormItems,
     users, userOptions, orders, orderItems,
     patients, appointments, typeApp,
     reviews, employees, salarySystem,
     permanences, ordersWeb, ordersItemsWeb,
     paymentsWeb, options, network, userAcc};
}
