/*
 * Plain data holders for the SQL client and server. TConnection describes one database connection
 * and gives it a default name from an index. ClientSQL groups a socket with its peer address.
 * ReceiveData is one reply slot that ArbSQLClient reserves for a pending request and fills when
 * the matching reply arrives.
 */
package com.dalvevex.arbsqlserver;

import java.net.Socket;

public class ArbSQLClass {
    public enum TypeSQL {SQLite2, MySQL1, MSSQL, ClientSQL}

    public static class TConnection {
        public String text;
        public String server;
        public String database;
        public String username;
        public String password;
        public int port;
        public TypeSQL type;

        /**
         * The index picks a two-digit suffix of intNumber + 1, except that index 0 gets none: 0
         * gives "data", 1 gives "data02", 8 gives "data09", and 9 gives "data10". Both database
         * and text receive that name, and the other fields keep the defaults set above.
         */
        public TConnection(int intNumber) {
            super();
            text = "";
            server = "";
            database = "";
            username = "";
            password = "";
            port = 3309;
            type = TypeSQL.SQLite2;
            String string = "data";
            if (intNumber == 0)
                string = string + "";
            else if (intNumber < 9)
                string = string + "0" + Integer.toString(intNumber + 1);
            else
                string = string + Integer.toString(intNumber + 1);
            database = string;
            text = string;
        }

        public boolean isClientSQL() {
            return type == TypeSQL.ClientSQL;
        }
    }

    public static class ClientSQL {
        public ArbDbSQL con;
        public boolean isTransaction = false;
        public int port;
        public Socket socket;
        public String ip;

        /**
         * Only the socket and ip are set here; con, port and isTransaction keep their defaults
         * until assigned.
         */
        public ClientSQL(Socket socket, String ip) {
            super();
            this.socket = socket;
            this.ip = ip;
        }
    }

    /**
     * In ArbSQLClient, isNull true means the slot is free, and isReceive turns true once the reply
     * for operation has been stored in data; clear returns the slot to the free state.
     */
    public static class ReceiveData {
        public boolean isReceive = false;
        public String data = "";
        public String operation = "";
        public boolean isNull = true;

        public void clear() {
            isReceive = false;
            data = "";
            operation = "";
            isNull = true;
        }
    }
}
