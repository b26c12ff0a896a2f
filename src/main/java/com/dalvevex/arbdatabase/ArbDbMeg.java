/*
 * Holds the error codes passed as the first argument to ArbDbGlobal.addError, together with the
 * caught exception, so a logged failure can be traced back to the catch block that raised it. Each
 * constant is a four-character, zero-padded string equal to the digits in its name, running from
 * 0001 to 0229 with some numbers left out. Because the codes are strings, they keep their leading
 * zeros, which an int would drop.
 */
package com.dalvevex.arbdatabase;

/**
 * These are static final String literals, so Java inlines their values into every class that uses
 * them at compile time; a changed value reaches only the callers that are recompiled.
 */
public class ArbDbMeg {

	/**
	 * Error0001 is the lowest code, and its value "0001" is four characters long like every value
	 * here.
	 */
	public static final String Error0001 = "0001";
	public static final String Error0002 = "0002";
	public static final String Error0003 = "0003";
	public static final String Error0004 = "0004";
	/**
	 * Error0005 is logged by ArbDbLogin.showDialog when building the login dialog fails.
	 */
	public static final String Error0005 = "0005";
	public static final String Error0006 = "0006";
	public static final String Error0007 = "0007";
	public static final String Error0008 = "0008";
	public static final String Error0009 = "0009";
	public static final String Error0010 = "0010";
	public static final String Error0011 = "0011";
	public static final String Error0012 = "0012";
	public static final String Error0013 = "0013";
	public static final String Error0014 = "0014";
	public static final String Error0015 = "0015";
	public static final String Error0016 = "0016";
	public static final String Error0017 = "0017";
	public static final String Error0018 = "0018";
	public static final String Error0019 = "0019";
	public static final String Error0020 = "0020";
	public static final String Error0021 = "0021";
	public static final String Error0022 = "0022";
	public static final String Error0023 = "0023";
	public static final String Error0024 = "0024";
	public static final String Error0025 = "0025";
	public static final String Error0026 = "0026";
	public static final String Error0027 = "0027";
	public static final String Error0028 = "0028";
	public static final String Error0029 = "0029";
	public static final String Error0030 = "0030";
	public static final String Error0031 = "0031";
	/**
	 * The numbering skips 0032 here, and the same kind of gap occurs at 0064, 0089, 0111, 0114,
	 * 0127, 0152, 0175, 0178, 0188, 0196 and 0219, so a code's number does not give its position
	 * in this list.
	 */
	public static final String Error0033 = "0033";
	public static final String Error0034 = "0034";
	public static final String Error0035 = "0035";
	public static final String Error0036 = "0036";
	public static final String Error0037 = "0037";
	public static final String Error0038 = "0038";
	public static final String Error0039 = "0039";
	public static final String Error0040 = "0040";
	public static final String Error0041 = "0041";
	/**
	 * Error0042 is logged by the background thread in the ArbDbLogin constructor when any step of
	 * the start-up login flow throws.
	 */
	public static final String Error0042 = "0042";
	public static final String Error0043 = "0043";
	public static final String Error0044 = "0044";
	public static final String Error0045 = "0045";
	public static final String Error0046 = "0046";
	public static final String Error0047 = "0047";
	public static final String Error0048 = "0048";
	public static final String Error0049 = "0049";

	/**
	 * From here on the constants are grouped by tens, with a blank line before each new group.
	 */
	public static final String Error0050 = "0050";
	public static final String Error0051 = "0051";
	public static final String Error0052 = "0052";
	public static final String Error0053 = "0053";
	public static final String Error0054 = "0054";
	public static final String Error0055 = "0055";
	/**
	 * Error0056 is shared by three catch blocks in ArbDbLogin (checkBlockFull, checkDemo and the
	 * warning message that checkDemo posts), so this code alone does not tell which of them
	 * failed.
	 */
	public static final String Error0056 = "0056";
	public static final String Error0057 = "0057";
	public static final String Error0058 = "0058";
	public static final String Error0059 = "0059";

	public static final String Error0060 = "0060";
	public static final String Error0061 = "0061";
	public static final String Error0062 = "0062";
	public static final String Error0063 = "0063";
	public static final String Error0065 = "0065";
	public static final String Error0066 = "0066";
	public static final String Error0067 = "0067";
	public static final String Error0068 = "0068";
	public static final String Error0069 = "0069";

	public static final String Error0070 = "0070";
	public static final String Error0071 = "0071";
	public static final String Error0072 = "0072";
	public static final String Error0073 = "0073";
	public static final String Error0074 = "0074";
	public static final String Error0075 = "0075";
	public static final String Error0076 = "0076";
	public static final String Error0077 = "0077";
	public static final String Error0078 = "0078";
	public static final String Error0079 = "0079";

	public static final String Error0080 = "0080";
	public static final String Error0081 = "0081";
	public static final String Error0082 = "0082";
	/**
	 * Error0083 is logged when closeDialogLogin fails to dismiss the login dialog.
	 */
	public static final String Error0083 = "0083";
	/**
	 * Error0084 covers failures inside the login dialog's button click handler, whichever button
	 * was pressed.
	 */
	public static final String Error0084 = "0084";
	public static final String Error0085 = "0085";
	public static final String Error0086 = "0086";
	public static final String Error0087 = "0087";
	public static final String Error0088 = "0088";

	public static final String Error0090 = "0090";
	public static final String Error0091 = "0091";
	public static final String Error0092 = "0092";
	public static final String Error0093 = "0093";
	public static final String Error0094 = "0094";
	public static final String Error0095 = "0095";
	public static final String Error0096 = "0096";
	public static final String Error0097 = "0097";
	public static final String Error0098 = "0098";
	public static final String Error0099 = "0099";

	public static final String Error0100 = "0100";
	public static final String Error0101 = "0101";
	public static final String Error0102 = "0102";
	public static final String Error0103 = "0103";
	public static final String Error0104 = "0104";
	public static final String Error0105 = "0105";
	public static final String Error0106 = "0106";
	public static final String Error0107 = "0107";
	public static final String Error0108 = "0108";
	public static final String Error0109 = "0109";

	public static final String Error0110 = "0110";
	/**
	 * Because 0111 is skipped, Error0110 is followed directly by Error0112.
	 */
	public static final String Error0112 = "0112";
	public static final String Error0113 = "0113";
	public static final String Error0115 = "0115";
	public static final String Error0116 = "0116";
	public static final String Error0117 = "0117";
	public static final String Error0118 = "0118";
	public static final String Error0119 = "0119";

	public static final String Error0120 = "0120";
	public static final String Error0121 = "0121";
	public static final String Error0122 = "0122";
	public static final String Error0123 = "0123";
	public static final String Error0124 = "0124";
	public static final String Error0125 = "0125";
	public static final String Error0126 = "0126";
	public static final String Error0128 = "0128";
	public static final String Error0129 = "0129";

	public static final String Error0130 = "0130";
	public static final String Error0131 = "0131";
	public static final String Error0132 = "0132";
	public static final String Error0133 = "0133";
	public static final String Error0134 = "0134";
	public static final String Error0135 = "0135";
	public static final String Error0136 = "0136";
	/**
	 * Error0137 is logged by loginUser2 when reading the fields or checking the credentials throws
	 * on the worker thread.
	 */
	public static final String Error0137 = "0137";
	public static final String Error0138 = "0138";
	public static final String Error0139 = "0139";

	public static final String Error0140 = "0140";
	public static final String Error0141 = "0141";
	public static final String Error0142 = "0142";
	public static final String Error0143 = "0143";
	public static final String Error0144 = "0144";
	public static final String Error0145 = "0145";
	public static final String Error0146 = "0146";
	public static final String Error0147 = "0147";
	public static final String Error0148 = "0148";
	public static final String Error0149 = "0149";

	public static final String Error0150 = "0150";
	public static final String Error0151 = "0151";
	public static final String Error0153 = "0153";
	public static final String Error0154 = "0154";
	public static final String Error0155 = "0155";
	public static final String Error0156 = "0156";
	public static final String Error0157 = "0157";
	public static final String Error0158 = "0158";
	public static final String Error0159 = "0159";

	public static final String Error0160 = "0160";
	public static final String Error0161 = "0161";
	public static final String Error0162 = "0162";
	public static final String Error0163 = "0163";
	public static final String Error0164 = "0164";
	public static final String Error0165 = "0165";
	public static final String Error0166 = "0166";
	public static final String Error0167 = "0167";
	public static final String Error0168 = "0168";
	public static final String Error0169 = "0169";

	public static final String Error0170 = "0170";
	public static final String Error0171 = "0171";
	public static final String Error0172 = "0172";
	public static final String Error0173 = "0173";
	public static final String Error0174 = "0174";
	public static final String Error0176 = "0176";
	public static final String Error0177 = "0177";
	public static final String Error0179 = "0179";

	public static final String Error0180 = "0180";
	public static final String Error0181 = "0181";
	public static final String Error0182 = "0182";
	/**
	 * Error0183 is logged by ArbDbMessage.show when building or showing the message dialog fails.
	 */
	public static final String Error0183 = "0183";
	public static final String Error0184 = "0184";
	public static final String Error0185 = "0185";
	public static final String Error0186 = "0186";
	public static final String Error0187 = "0187";
	public static final String Error0189 = "0189";

	public static final String Error0190 = "0190";
	public static final String Error0191 = "0191";
	public static final String Error0192 = "0192";
	public static final String Error0193 = "0193";
	public static final String Error0194 = "0194";
	public static final String Error0195 = "0195";
	public static final String Error0197 = "0197";
	public static final String Error0198 = "0198";
	public static final String Error0199 = "0199";

	public static final String Error0200 = "0200";
	public static final String Error0201 = "0201";
	public static final String Error0202 = "0202";
	public static final String Error0203 = "0203";
	public static final String Error0204 = "0204";
	public static final String Error0205 = "0205";
	public static final String Error0206 = "0206";
	public static final String Error0207 = "0207";
	public static final String Error0208 = "0208";
	public static final String Error0209 = "0209";

	/**
	 * Error0211 to Error0214 belong to ArbDbOptionsActivity, one each for startOption, getOption,
	 * loadOption and saveOption, in that order.
	 */
	public static final String Error0210 = "0210";
	public static final String Error0211 = "0211";
	public static final String Error0212 = "0212";
	public static final String Error0213 = "0213";
	public static final String Error0214 = "0214";
	public static final String Error0215 = "0215";
	public static final String Error0216 = "0216";
	public static final String Error0217 = "0217";
	public static final String Error0218 = "0218";

	public static final String Error0220 = "0220";
	public static final String Error0221 = "0221";
	public static final String Error0222 = "0222";
	public static final String Error0223 = "0223";
	public static final String Error0224 = "0224";
	public static final String Error0225 = "0225";
	public static final String Error0226 = "0226";
	public static final String Error0227 = "0227";
	public static final String Error0228 = "0228";
	/**
	 * Error0229 is the highest code; a new code following the same pattern would carry the same
	 * four digits in its name and its value.
	 */
	public static final String Error0229 = "0229";

}
