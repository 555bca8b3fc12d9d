/*
 * Holds three fixed lists of four-digit integer codes and answers, for a code given as text,
 * whether it is in the fuel list, the return list, or any of the three lists. Each check method
 * takes the same path: it returns false for null, turns the text into an Integer with
 * Integer.parseInt, and then scans the matching list with List.contains. The lists are static and
 * are filled by two static initializer blocks during class initialization, which runs them in
 * source order before any method here can be called from outside, so callers need no setup step.
 * The lists overlap, so one code can pass more than one check.
 */
package br.com.miletix.docfiscal.framework.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of known CFOP codes used to classify fiscal operations
 * (fuel, returns and the general list of valid codes).
 */
public class CfopUtils {

    /**
     * Sixty fuel codes, filled by the first static block and read by isCombustivel and isValid.
     * The final modifier fixes only which list object the field refers to. The entries are
     * whatever the static block and any later add call put there, and every caller shares this one
     * instance.
     */
    public static final List<Integer> LISTA_CFOP_COMBUSTIVEIS = new ArrayList<Integer>();
    /**
     * Eighty-six codes, filled after the fuel codes in the same static block and read by
     * isDevolRetorno and isValid. Because both lists are filled in one block, both are complete
     * once that block finishes.
     */
    public static final List<Integer> LISTA_CFOP_DEVOL = new ArrayList<Integer>();

    static {
        // Each int literal is autoboxed to an Integer on add. Later, contains compares entries
        // with Integer.equals, so a lookup matches by numeric value and never by object identity.
        // The order of entries changes no result, only how far a scan goes before a hit.
        LISTA_CFOP_COMBUSTIVEIS.add(1651);
        LISTA_CFOP_COMBUSTIVEIS.add(1652);
        LISTA_CFOP_COMBUSTIVEIS.add(1653);
        LISTA_CFOP_COMBUSTIVEIS.add(1658);
        LISTA_CFOP_COMBUSTIVEIS.add(1659);
        LISTA_CFOP_COMBUSTIVEIS.add(1660);
        LISTA_CFOP_COMBUSTIVEIS.add(1661);
        LISTA_CFOP_COMBUSTIVEIS.add(1662);
        LISTA_CFOP_COMBUSTIVEIS.add(1663);
        LISTA_CFOP_COMBUSTIVEIS.add(1664);
        LISTA_CFOP_COMBUSTIVEIS.add(2651);
        LISTA_CFOP_COMBUSTIVEIS.add(2652);
        LISTA_CFOP_COMBUSTIVEIS.add(2653);
        LISTA_CFOP_COMBUSTIVEIS.add(2658);
        LISTA_CFOP_COMBUSTIVEIS.add(2659);
        LISTA_CFOP_COMBUSTIVEIS.add(2660);
        LISTA_CFOP_COMBUSTIVEIS.add(2661);
        LISTA_CFOP_COMBUSTIVEIS.add(2662);
        LISTA_CFOP_COMBUSTIVEIS.add(2663);
        LISTA_CFOP_COMBUSTIVEIS.add(2664);
        LISTA_CFOP_COMBUSTIVEIS.add(3651);
        LISTA_CFOP_COMBUSTIVEIS.add(3652);
        LISTA_CFOP_COMBUSTIVEIS.add(3653);
        // Entries are grouped by leading digit in ascending order, which makes the list easy to
        // read. Membership does not depend on that order, because contains falls back to scanning
        // every element on a miss.
        LISTA_CFOP_COMBUSTIVEIS.add(5651);
        LISTA_CFOP_COMBUSTIVEIS.add(5652);
        LISTA_CFOP_COMBUSTIVEIS.add(5653);
        LISTA_CFOP_COMBUSTIVEIS.add(5654);
        LISTA_CFOP_COMBUSTIVEIS.add(5655);
        LISTA_CFOP_COMBUSTIVEIS.add(5656);
        LISTA_CFOP_COMBUSTIVEIS.add(5657);
        LISTA_CFOP_COMBUSTIVEIS.add(5658);
        LISTA_CFOP_COMBUSTIVEIS.add(5659);
        LISTA_CFOP_COMBUSTIVEIS.add(5660);
        LISTA_CFOP_COMBUSTIVEIS.add(5661);
        LISTA_CFOP_COMBUSTIVEIS.add(5662);
        LISTA_CFOP_COMBUSTIVEIS.add(5663);
        LISTA_CFOP_COMBUSTIVEIS.add(5664);
        LISTA_CFOP_COMBUSTIVEIS.add(5665);
        LISTA_CFOP_COMBUSTIVEIS.add(5666);
        LISTA_CFOP_COMBUSTIVEIS.add(5667);
        LISTA_CFOP_COMBUSTIVEIS.add(6651);
        LISTA_CFOP_COMBUSTIVEIS.add(6652);
        LISTA_CFOP_COMBUSTIVEIS.add(6653);
        LISTA_CFOP_COMBUSTIVEIS.add(6654);
        LISTA_CFOP_COMBUSTIVEIS.add(6655);
        LISTA_CFOP_COMBUSTIVEIS.add(6656);
        LISTA_CFOP_COMBUSTIVEIS.add(6657);
        LISTA_CFOP_COMBUSTIVEIS.add(6658);
        LISTA_CFOP_COMBUSTIVEIS.add(6659);
        LISTA_CFOP_COMBUSTIVEIS.add(6660);
        LISTA_CFOP_COMBUSTIVEIS.add(6661);
        LISTA_CFOP_COMBUSTIVEIS.add(6662);
        LISTA_CFOP_COMBUSTIVEIS.add(6663);
        LISTA_CFOP_COMBUSTIVEIS.add(6664);
        LISTA_CFOP_COMBUSTIVEIS.add(6665);
        LISTA_CFOP_COMBUSTIVEIS.add(6666);
        LISTA_CFOP_COMBUSTIVEIS.add(6667);
        LISTA_CFOP_COMBUSTIVEIS.add(7651);
        LISTA_CFOP_COMBUSTIVEIS.add(7654);
        LISTA_CFOP_COMBUSTIVEIS.add(7667);

        // The second list is filled in the same block straight after the first. A code added to
        // only one of the two lists changes only the matching check method, plus isValid.
        LISTA_CFOP_DEVOL.add(1201);
        LISTA_CFOP_DEVOL.add(1202);
        LISTA_CFOP_DEVOL.add(1203);
        LISTA_CFOP_DEVOL.add(1204);
        LISTA_CFOP_DEVOL.add(1208);
        LISTA_CFOP_DEVOL.add(1209);
        LISTA_CFOP_DEVOL.add(1410);
        LISTA_CFOP_DEVOL.add(1411);
        LISTA_CFOP_DEVOL.add(1503);
        LISTA_CFOP_DEVOL.add(1504);
        LISTA_CFOP_DEVOL.add(1505);
        LISTA_CFOP_DEVOL.add(1506);
        LISTA_CFOP_DEVOL.add(1553);
        // These three, and their counterparts 2660 to 2662, 5660 to 5662 and 6660 to 6662 further
        // down, are also in the fuel list. For "1660", isCombustivel and isDevolRetorno therefore
        // both return true.
        LISTA_CFOP_DEVOL.add(1660);
        LISTA_CFOP_DEVOL.add(1661);
        LISTA_CFOP_DEVOL.add(1662);
        LISTA_CFOP_DEVOL.add(1903);
        LISTA_CFOP_DEVOL.add(1918);
        LISTA_CFOP_DEVOL.add(1919);
        LISTA_CFOP_DEVOL.add(2201);
        LISTA_CFOP_DEVOL.add(2202);
        LISTA_CFOP_DEVOL.add(2203);
        LISTA_CFOP_DEVOL.add(2204);
        LISTA_CFOP_DEVOL.add(2208);
        LISTA_CFOP_DEVOL.add(2209);
        LISTA_CFOP_DEVOL.add(2410);
        LISTA_CFOP_DEVOL.add(2411);
        LISTA_CFOP_DEVOL.add(2503);
        LISTA_CFOP_DEVOL.add(2504);
        LISTA_CFOP_DEVOL.add(2505);
        LISTA_CFOP_DEVOL.add(2506);
        LISTA_CFOP_DEVOL.add(2553);
        LISTA_CFOP_DEVOL.add(2660);
        LISTA_CFOP_DEVOL.add(2661);
        LISTA_CFOP_DEVOL.add(2662);
        LISTA_CFOP_DEVOL.add(2918);
        LISTA_CFOP_DEVOL.add(2919);
        LISTA_CFOP_DEVOL.add(3201);
        LISTA_CFOP_DEVOL.add(3202);
        LISTA_CFOP_DEVOL.add(3211);
        LISTA_CFOP_DEVOL.add(3503);
        LISTA_CFOP_DEVOL.add(3553);
        // Entries with leading digits 5, 6 and 7 follow the same pattern as the earlier groups.
        // Each value is added once here, so a single add call is enough to make a code count for
        // isDevolRetorno.
        LISTA_CFOP_DEVOL.add(5201);
        LISTA_CFOP_DEVOL.add(5202);
        LISTA_CFOP_DEVOL.add(5208);
        LISTA_CFOP_DEVOL.add(5209);
        LISTA_CFOP_DEVOL.add(5210);
        LISTA_CFOP_DEVOL.add(5410);
        LISTA_CFOP_DEVOL.add(5411);
        LISTA_CFOP_DEVOL.add(5412);
        LISTA_CFOP_DEVOL.add(5413);
        LISTA_CFOP_DEVOL.add(5503);
        LISTA_CFOP_DEVOL.add(5553);
        LISTA_CFOP_DEVOL.add(5555);
        LISTA_CFOP_DEVOL.add(5556);
        LISTA_CFOP_DEVOL.add(5660);
        LISTA_CFOP_DEVOL.add(5661);
        LISTA_CFOP_DEVOL.add(5662);
        LISTA_CFOP_DEVOL.add(5918);
        LISTA_CFOP_DEVOL.add(5919);
        LISTA_CFOP_DEVOL.add(5921);
        LISTA_CFOP_DEVOL.add(6201);
        LISTA_CFOP_DEVOL.add(6202);
        LISTA_CFOP_DEVOL.add(6208);
        LISTA_CFOP_DEVOL.add(6209);
        LISTA_CFOP_DEVOL.add(6210);
        LISTA_CFOP_DEVOL.add(6410);
        LISTA_CFOP_DEVOL.add(6411);
        LISTA_CFOP_DEVOL.add(6412);
        LISTA_CFOP_DEVOL.add(6413);
        LISTA_CFOP_DEVOL.add(6503);
        LISTA_CFOP_DEVOL.add(6553);
        LISTA_CFOP_DEVOL.add(6555);
        LISTA_CFOP_DEVOL.add(6556);
        LISTA_CFOP_DEVOL.add(6660);
        LISTA_CFOP_DEVOL.add(6661);
        LISTA_CFOP_DEVOL.add(6662);
        LISTA_CFOP_DEVOL.add(6918);
        LISTA_CFOP_DEVOL.add(6919);
        LISTA_CFOP_DEVOL.add(6921);
        LISTA_CFOP_DEVOL.add(7201);
        LISTA_CFOP_DEVOL.add(7202);
        LISTA_CFOP_DEVOL.add(7210);
        LISTA_CFOP_DEVOL.add(7211);
        LISTA_CFOP_DEVOL.add(7553);
        LISTA_CFOP_DEVOL.add(7556);


    };

    /**
     * Returns true only when the text parses to a value held in LISTA_CFOP_COMBUSTIVEIS. For
     * example, "5656" parses to 5656, which the list holds, so the result is true. "5101" parses
     * to 5101, which is not in the list, so the result is false. A null argument gives false
     * without any parsing.
     */
    public static boolean isCombustivel(String cfop) {
        // This guard runs before parsing because Integer.parseInt(null) throws
        // NumberFormatException. With the guard in place, a missing code is simply reported as not
        // fuel.
        if (cfop == null) {
            return false;
        }
        // Integer.parseInt accepts an optional sign and leading zeros, so "05656" and "+5656" both
        // become 5656 and match. An empty string, spaces, letters, a decimal point, or a value
        // outside the int range throws NumberFormatException. The method does not catch it, so it
        // reaches the caller. A negative value such as "-5656" parses but matches nothing, so the
        // result is false.
        Integer cfopComb = Integer.parseInt(cfop);
        // contains walks the list from the start and stops at the first equal element. A miss
        // therefore compares against all 60 entries before returning false.
        return (LISTA_CFOP_COMBUSTIVEIS.contains(cfopComb));
    }

    /**
     * Uses the same steps as isCombustivel, but checks against LISTA_CFOP_DEVOL. For example,
     * "5202" is in that list, so the result is true. "5102" is not, so the result is false. Text
     * that is not a number throws instead of returning false, so callers that may hold bad input
     * must check it first.
     */
    public static boolean isDevolRetorno (String cfop) {
        // Null returns false before parsing, which keeps Integer.parseInt from throwing on a
        // missing code.
        if (cfop == null) {
            return false;
        }
        
        // Leading zeros and a plus sign are accepted here too, so "06201" is read as 6201 and
        // matches. Anything Integer.parseInt rejects is passed on to the caller as
        // NumberFormatException.
        Integer cfopDevol = Integer.parseInt(cfop);
        // The result only reports membership. It says nothing about which of the 86 entries
        // matched, and a miss scans all of them.
        return (LISTA_CFOP_DEVOL.contains(cfopDevol));
    }
    
    /**
     * General list of 518 codes, read only by isValid. It is declared after the two check methods,
     * but the JVM still fills it before any outside call completes. Class initialization runs
     * every static field initializer and static block in source order before the first static
     * method invocation from another class proceeds.
     */
    public static final List<Integer> LISTA_CFOP = new ArrayList<Integer>();

    static {
        // This is a separate static block that runs after the block for fuel and return codes.
        // Adding a code here makes isValid accept it, but leaves isCombustivel and isDevolRetorno
        // unchanged.
        LISTA_CFOP.add (1101);
        LISTA_CFOP.add (1102);
        LISTA_CFOP.add (1111);
        LISTA_CFOP.add (1113);
        LISTA_CFOP.add (1116);
        LISTA_CFOP.add (1117);
        LISTA_CFOP.add (1118);
        LISTA_CFOP.add (1120);
        LISTA_CFOP.add (1121);
        LISTA_CFOP.add (1122);
        LISTA_CFOP.add (1124);
        LISTA_CFOP.add (1125);
        LISTA_CFOP.add (1126);
        LISTA_CFOP.add (1128);
        LISTA_CFOP.add (1151);
        LISTA_CFOP.add (1152);
        LISTA_CFOP.add (1153);
        LISTA_CFOP.add (1154);
        LISTA_CFOP.add (1201);
        LISTA_CFOP.add (1202);
        LISTA_CFOP.add (1203);
        LISTA_CFOP.add (1204);
        LISTA_CFOP.add (1205);
        LISTA_CFOP.add (1206);
        LISTA_CFOP.add (1207);
        LISTA_CFOP.add (1208);
        LISTA_CFOP.add (1209);
        LISTA_CFOP.add (1251);
        LISTA_CFOP.add (1252);
        LISTA_CFOP.add (1253);
        LISTA_CFOP.add (1254);
        LISTA_CFOP.add (1255);
        LISTA_CFOP.add (1256);
        LISTA_CFOP.add (1257);
        LISTA_CFOP.add (1301);
        LISTA_CFOP.add (1302);
        LISTA_CFOP.add (1303);
        LISTA_CFOP.add (1304);
        LISTA_CFOP.add (1305);
        LISTA_CFOP.add (1306);
        LISTA_CFOP.add (1351);
        LISTA_CFOP.add (1352);
        LISTA_CFOP.add (1353);
        LISTA_CFOP.add (1354);
        LISTA_CFOP.add (1355);
        LISTA_CFOP.add (1356);
        LISTA_CFOP.add (1360);
        LISTA_CFOP.add (1401);
        LISTA_CFOP.add (1403);
        LISTA_CFOP.add (1406);
        LISTA_CFOP.add (1407);
        LISTA_CFOP.add (1408);
        LISTA_CFOP.add (1409);
        LISTA_CFOP.add (1410);
        LISTA_CFOP.add (1411);
        LISTA_CFOP.add (1414);
        LISTA_CFOP.add (1415);
        LISTA_CFOP.add (1451);
        LISTA_CFOP.add (1452);
        LISTA_CFOP.add (1501);
        LISTA_CFOP.add (1503);
        LISTA_CFOP.add (1504);
        LISTA_CFOP.add (1505);
        LISTA_CFOP.add (1506);
        LISTA_CFOP.add (1551);
        LISTA_CFOP.add (1552);
        LISTA_CFOP.add (1553);
        LISTA_CFOP.add (1554);
        LISTA_CFOP.add (1555);
        LISTA_CFOP.add (1556);
        LISTA_CFOP.add (1557);
        LISTA_CFOP.add (1601);
        LISTA_CFOP.add (1602);
        LISTA_CFOP.add (1603);
        LISTA_CFOP.add (1604);
        LISTA_CFOP.add (1605);
        LISTA_CFOP.add (1651);
        LISTA_CFOP.add (1652);
        LISTA_CFOP.add (1653);
        LISTA_CFOP.add (1658);
        LISTA_CFOP.add (1659);
        LISTA_CFOP.add (1660);
        LISTA_CFOP.add (1661);
        LISTA_CFOP.add (1662);
        LISTA_CFOP.add (1663);
        LISTA_CFOP.add (1664);
        LISTA_CFOP.add (1901);
        LISTA_CFOP.add (1902);
        LISTA_CFOP.add (1903);
        LISTA_CFOP.add (1904);
        LISTA_CFOP.add (1905);
        LISTA_CFOP.add (1906);
        LISTA_CFOP.add (1907);
        LISTA_CFOP.add (1908);
        LISTA_CFOP.add (1909);
        LISTA_CFOP.add (1910);
        LISTA_CFOP.add (1911);
        LISTA_CFOP.add (1912);
        LISTA_CFOP.add (1913);
        LISTA_CFOP.add (1914);
        LISTA_CFOP.add (1915);
        LISTA_CFOP.add (1916);
        LISTA_CFOP.add (1917);
        LISTA_CFOP.add (1918);
        LISTA_CFOP.add (1919);
        LISTA_CFOP.add (1920);
        LISTA_CFOP.add (1921);
        LISTA_CFOP.add (1922);
        LISTA_CFOP.add (1923);
        LISTA_CFOP.add (1924);
        LISTA_CFOP.add (1925);
        LISTA_CFOP.add (1926);
        LISTA_CFOP.add (1931);
        LISTA_CFOP.add (1932);
        LISTA_CFOP.add (1933);
        LISTA_CFOP.add (1934);
        LISTA_CFOP.add (1949);
        LISTA_CFOP.add (2101);
        LISTA_CFOP.add (2102);
        LISTA_CFOP.add (2111);
        LISTA_CFOP.add (2113);
        LISTA_CFOP.add (2116);
        LISTA_CFOP.add (2117);
        LISTA_CFOP.add (2118);
        LISTA_CFOP.add (2120);
        LISTA_CFOP.add (2121);
        LISTA_CFOP.add (2122);
        LISTA_CFOP.add (2124);
        LISTA_CFOP.add (2125);
        LISTA_CFOP.add (2126);
        LISTA_CFOP.add (2128);
        LISTA_CFOP.add (2151);
        LISTA_CFOP.add (2152);
        LISTA_CFOP.add (2153);
        LISTA_CFOP.add (2154);
        LISTA_CFOP.add (2201);
        LISTA_CFOP.add (2202);
        LISTA_CFOP.add (2203);
        LISTA_CFOP.add (2204);
        LISTA_CFOP.add (2205);
        LISTA_CFOP.add (2206);
        LISTA_CFOP.add (2207);
        LISTA_CFOP.add (2208);
        LISTA_CFOP.add (2209);
        LISTA_CFOP.add (2251);
        LISTA_CFOP.add (2252);
        LISTA_CFOP.add (2253);
        LISTA_CFOP.add (2254);
        LISTA_CFOP.add (2255);
        LISTA_CFOP.add (2256);
        LISTA_CFOP.add (2257);
        LISTA_CFOP.add (2301);
        LISTA_CFOP.add (2302);
        LISTA_CFOP.add (2303);
        LISTA_CFOP.add (2304);
        LISTA_CFOP.add (2305);
        LISTA_CFOP.add (2306);
        LISTA_CFOP.add (2351);
        LISTA_CFOP.add (2352);
        LISTA_CFOP.add (2353);
        LISTA_CFOP.add (2354);
        LISTA_CFOP.add (2355);
        LISTA_CFOP.add (2356);
        LISTA_CFOP.add (2401);
        LISTA_CFOP.add (2403);
        LISTA_CFOP.add (2406);
        LISTA_CFOP.add (2407);
        LISTA_CFOP.add (2408);
        LISTA_CFOP.add (2409);
        LISTA_CFOP.add (2410);
        LISTA_CFOP.add (2411);
        LISTA_CFOP.add (2414);
        LISTA_CFOP.add (2415);
        LISTA_CFOP.add (2501);
        LISTA_CFOP.add (2503);
        LISTA_CFOP.add (2504);
        LISTA_CFOP.add (2505);
        LISTA_CFOP.add (2506);
        LISTA_CFOP.add (2551);
        LISTA_CFOP.add (2552);
        LISTA_CFOP.add (2553);
        LISTA_CFOP.add (2554);
        LISTA_CFOP.add (2555);
        LISTA_CFOP.add (2556);
        LISTA_CFOP.add (2557);
        LISTA_CFOP.add (2603);
        LISTA_CFOP.add (2651);
        LISTA_CFOP.add (2652);
        LISTA_CFOP.add (2653);
        LISTA_CFOP.add (2658);
        LISTA_CFOP.add (2659);
        LISTA_CFOP.add (2660);
        LISTA_CFOP.add (2661);
        LISTA_CFOP.add (2662);
        LISTA_CFOP.add (2663);
        LISTA_CFOP.add (2664);
        LISTA_CFOP.add (2901);
        LISTA_CFOP.add (2902);
        LISTA_CFOP.add (2903);
        LISTA_CFOP.add (2904);
        LISTA_CFOP.add (2905);
        LISTA_CFOP.add (2906);
        LISTA_CFOP.add (2907);
        LISTA_CFOP.add (2908);
        LISTA_CFOP.add (2909);
        LISTA_CFOP.add (2910);
        LISTA_CFOP.add (2911);
        LISTA_CFOP.add (2912);
        LISTA_CFOP.add (2913);
        LISTA_CFOP.add (2914);
        LISTA_CFOP.add (2915);
        LISTA_CFOP.add (2916);
        LISTA_CFOP.add (2917);
        LISTA_CFOP.add (2918);
        LISTA_CFOP.add (2919);
        LISTA_CFOP.add (2920);
        LISTA_CFOP.add (2921);
        LISTA_CFOP.add (2922);
        LISTA_CFOP.add (2923);
        LISTA_CFOP.add (2924);
        LISTA_CFOP.add (2925);
        LISTA_CFOP.add (2931);
        LISTA_CFOP.add (2932);
        LISTA_CFOP.add (2933);
        LISTA_CFOP.add (2934);
        LISTA_CFOP.add (2949);
        LISTA_CFOP.add (3101);
        LISTA_CFOP.add (3102);
        LISTA_CFOP.add (3126);
        LISTA_CFOP.add (3127);
        LISTA_CFOP.add (3128);
        LISTA_CFOP.add (3201);
        LISTA_CFOP.add (3202);
        LISTA_CFOP.add (3205);
        LISTA_CFOP.add (3206);
        LISTA_CFOP.add (3207);
        LISTA_CFOP.add (3211);
        LISTA_CFOP.add (3251);
        LISTA_CFOP.add (3301);
        LISTA_CFOP.add (3351);
        LISTA_CFOP.add (3352);
        LISTA_CFOP.add (3353);
        LISTA_CFOP.add (3354);
        LISTA_CFOP.add (3355);
        LISTA_CFOP.add (3356);
        LISTA_CFOP.add (3503);
        LISTA_CFOP.add (3551);
        LISTA_CFOP.add (3553);
        LISTA_CFOP.add (3556);
        LISTA_CFOP.add (3651);
        LISTA_CFOP.add (3652);
        LISTA_CFOP.add (3653);
        LISTA_CFOP.add (3930);
        LISTA_CFOP.add (3949);
        // The entries with leading digit 5 begin here and run to 5949. As in the other groups,
        // values are sorted ascending except for one local swap further down, which does not
        // affect lookups.
        LISTA_CFOP.add (5101);
        LISTA_CFOP.add (5102);
        LISTA_CFOP.add (5103);
        LISTA_CFOP.add (5104);
        LISTA_CFOP.add (5105);
        LISTA_CFOP.add (5106);
        LISTA_CFOP.add (5109);
        LISTA_CFOP.add (5110);
        LISTA_CFOP.add (5111);
        LISTA_CFOP.add (5112);
        LISTA_CFOP.add (5113);
        LISTA_CFOP.add (5114);
        LISTA_CFOP.add (5115);
        LISTA_CFOP.add (5116);
        LISTA_CFOP.add (5117);
        LISTA_CFOP.add (5118);
        LISTA_CFOP.add (5119);
        LISTA_CFOP.add (5120);
        LISTA_CFOP.add (5122);
        LISTA_CFOP.add (5123);
        LISTA_CFOP.add (5124);
        LISTA_CFOP.add (5125);
        LISTA_CFOP.add (5151);
        LISTA_CFOP.add (5152);
        LISTA_CFOP.add (5153);
        LISTA_CFOP.add (5155);
        LISTA_CFOP.add (5156);
        LISTA_CFOP.add (5201);
        LISTA_CFOP.add (5202);
        LISTA_CFOP.add (5205);
        LISTA_CFOP.add (5206);
        LISTA_CFOP.add (5207);
        LISTA_CFOP.add (5208);
        LISTA_CFOP.add (5209);
        LISTA_CFOP.add (5210);
        LISTA_CFOP.add (5251);
        LISTA_CFOP.add (5252);
        LISTA_CFOP.add (5253);
        LISTA_CFOP.add (5254);
        LISTA_CFOP.add (5255);
        LISTA_CFOP.add (5256);
        LISTA_CFOP.add (5257);
        LISTA_CFOP.add (5258);
        LISTA_CFOP.add (5401);
        LISTA_CFOP.add (5402);
        LISTA_CFOP.add (5403);
        LISTA_CFOP.add (5405);
        LISTA_CFOP.add (5408);
        LISTA_CFOP.add (5409);
        LISTA_CFOP.add (5410);
        LISTA_CFOP.add (5411);
        LISTA_CFOP.add (5412);
        LISTA_CFOP.add (5413);
        LISTA_CFOP.add (5414);
        LISTA_CFOP.add (5415);
        LISTA_CFOP.add (5451);
        LISTA_CFOP.add (5501);
        LISTA_CFOP.add (5502);
        LISTA_CFOP.add (5503);
        LISTA_CFOP.add (5504);
        LISTA_CFOP.add (5505);
        LISTA_CFOP.add (5551);
        LISTA_CFOP.add (5552);
        LISTA_CFOP.add (5553);
        LISTA_CFOP.add (5554);
        LISTA_CFOP.add (5555);
        LISTA_CFOP.add (5556);
        LISTA_CFOP.add (5557);
        LISTA_CFOP.add (5601);
        LISTA_CFOP.add (5602);
        LISTA_CFOP.add (5603);
        LISTA_CFOP.add (5605);
        LISTA_CFOP.add (5606);
        LISTA_CFOP.add (5651);
        LISTA_CFOP.add (5652);
        LISTA_CFOP.add (5653);
        LISTA_CFOP.add (5654);
        LISTA_CFOP.add (5655);
        LISTA_CFOP.add (5656);
        LISTA_CFOP.add (5657);
        LISTA_CFOP.add (5658);
        LISTA_CFOP.add (5659);
        LISTA_CFOP.add (5660);
        LISTA_CFOP.add (5661);
        LISTA_CFOP.add (5662);
        LISTA_CFOP.add (5663);
        LISTA_CFOP.add (5664);
        // Here 5666 is added before 5665. contains stops at the first equal element and otherwise
        // checks them all, so this order changes no answer.
        LISTA_CFOP.add (5666);
        LISTA_CFOP.add (5665);
        LISTA_CFOP.add (5667);
        LISTA_CFOP.add (5901);
        LISTA_CFOP.add (5902);
        LISTA_CFOP.add (5903);
        LISTA_CFOP.add (5904);
        LISTA_CFOP.add (5905);
        LISTA_CFOP.add (5906);
        LISTA_CFOP.add (5907);
        LISTA_CFOP.add (5908);
        LISTA_CFOP.add (5909);
        LISTA_CFOP.add (5910);
        LISTA_CFOP.add (5911);
        LISTA_CFOP.add (5912);
        LISTA_CFOP.add (5913);
        LISTA_CFOP.add (5914);
        LISTA_CFOP.add (5915);
        LISTA_CFOP.add (5916);
        LISTA_CFOP.add (5917);
        LISTA_CFOP.add (5918);
        LISTA_CFOP.add (5919);
        LISTA_CFOP.add (5920);
        LISTA_CFOP.add (5921);
        LISTA_CFOP.add (5922);
        LISTA_CFOP.add (5923);
        LISTA_CFOP.add (5924);
        LISTA_CFOP.add (5925);
        LISTA_CFOP.add (5926);
        LISTA_CFOP.add (5927);
        LISTA_CFOP.add (5928);
        LISTA_CFOP.add (5929);
        LISTA_CFOP.add (5931);
        LISTA_CFOP.add (5932);
        LISTA_CFOP.add (5933);
        LISTA_CFOP.add (5934);
        LISTA_CFOP.add (5949);
        // The entries with leading digit 6 run from here to 6949. They mirror many of the 5
        // group's values with the first digit changed, for example 5102 and 6102.
        LISTA_CFOP.add (6101);
        LISTA_CFOP.add (6102);
        LISTA_CFOP.add (6103);
        LISTA_CFOP.add (6104);
        LISTA_CFOP.add (6105);
        LISTA_CFOP.add (6106);
        LISTA_CFOP.add (6107);
        LISTA_CFOP.add (6108);
        LISTA_CFOP.add (6109);
        LISTA_CFOP.add (6110);
        LISTA_CFOP.add (6111);
        LISTA_CFOP.add (6112);
        LISTA_CFOP.add (6113);
        LISTA_CFOP.add (6114);
        LISTA_CFOP.add (6115);
        LISTA_CFOP.add (6116);
        LISTA_CFOP.add (6117);
        LISTA_CFOP.add (6118);
        LISTA_CFOP.add (6119);
        LISTA_CFOP.add (6120);
        LISTA_CFOP.add (6122);
        LISTA_CFOP.add (6123);
        LISTA_CFOP.add (6124);
        LISTA_CFOP.add (6125);
        LISTA_CFOP.add (6151);
        LISTA_CFOP.add (6152);
        LISTA_CFOP.add (6153);
        LISTA_CFOP.add (6155);
        LISTA_CFOP.add (6156);
        LISTA_CFOP.add (6201);
        LISTA_CFOP.add (6202);
        LISTA_CFOP.add (6205);
        LISTA_CFOP.add (6206);
        LISTA_CFOP.add (6207);
        LISTA_CFOP.add (6208);
        LISTA_CFOP.add (6209);
        LISTA_CFOP.add (6210);
        LISTA_CFOP.add (6251);
        LISTA_CFOP.add (6252);
        LISTA_CFOP.add (6253);
        LISTA_CFOP.add (6254);
        LISTA_CFOP.add (6255);
        LISTA_CFOP.add (6256);
        LISTA_CFOP.add (6257);
        LISTA_CFOP.add (6258);
        LISTA_CFOP.add (6401);
        LISTA_CFOP.add (6402);
        LISTA_CFOP.add (6403);
        LISTA_CFOP.add (6404);
        LISTA_CFOP.add (6408);
        LISTA_CFOP.add (6409);
        LISTA_CFOP.add (6410);
        LISTA_CFOP.add (6411);
        LISTA_CFOP.add (6412);
        LISTA_CFOP.add (6413);
        LISTA_CFOP.add (6414);
        LISTA_CFOP.add (6415);
        LISTA_CFOP.add (6501);
        LISTA_CFOP.add (6502);
        LISTA_CFOP.add (6503);
        LISTA_CFOP.add (6504);
        LISTA_CFOP.add (6505);
        LISTA_CFOP.add (6551);
        LISTA_CFOP.add (6552);
        LISTA_CFOP.add (6553);
        LISTA_CFOP.add (6554);
        LISTA_CFOP.add (6555);
        LISTA_CFOP.add (6556);
        LISTA_CFOP.add (6557);
        LISTA_CFOP.add (6603);
        LISTA_CFOP.add (6651);
        LISTA_CFOP.add (6652);
        LISTA_CFOP.add (6653);
        LISTA_CFOP.add (6654);
        LISTA_CFOP.add (6655);
        LISTA_CFOP.add (6656);
        LISTA_CFOP.add (6657);
        LISTA_CFOP.add (6658);
        LISTA_CFOP.add (6659);
        LISTA_CFOP.add (6660);
        LISTA_CFOP.add (6661);
        LISTA_CFOP.add (6662);
        LISTA_CFOP.add (6663);
        LISTA_CFOP.add (6664);
        LISTA_CFOP.add (6665);
        LISTA_CFOP.add (6666);
        LISTA_CFOP.add (6667);
        LISTA_CFOP.add (6901);
        LISTA_CFOP.add (6902);
        LISTA_CFOP.add (6903);
        LISTA_CFOP.add (6904);
        LISTA_CFOP.add (6905);
        LISTA_CFOP.add (6906);
        LISTA_CFOP.add (6907);
        LISTA_CFOP.add (6908);
        LISTA_CFOP.add (6909);
        LISTA_CFOP.add (6910);
        LISTA_CFOP.add (6911);
        LISTA_CFOP.add (6912);
        LISTA_CFOP.add (6913);
        LISTA_CFOP.add (6914);
        LISTA_CFOP.add (6915);
        LISTA_CFOP.add (6916);
        LISTA_CFOP.add (6917);
        LISTA_CFOP.add (6918);
        LISTA_CFOP.add (6919);
        LISTA_CFOP.add (6920);
        LISTA_CFOP.add (6921);
        LISTA_CFOP.add (6922);
        LISTA_CFOP.add (6923);
        LISTA_CFOP.add (6924);
        LISTA_CFOP.add (6925);
        LISTA_CFOP.add (6929);
        LISTA_CFOP.add (6931);
        LISTA_CFOP.add (6932);
        LISTA_CFOP.add (6933);
        LISTA_CFOP.add (6934);
        LISTA_CFOP.add (6949);
        LISTA_CFOP.add (7101);
        LISTA_CFOP.add (7102);
        LISTA_CFOP.add (7105);
        LISTA_CFOP.add (7106);
        LISTA_CFOP.add (7127);
        LISTA_CFOP.add (7201);
        LISTA_CFOP.add (7202);
        LISTA_CFOP.add (7205);
        LISTA_CFOP.add (7206);
        LISTA_CFOP.add (7207);
        LISTA_CFOP.add (7210);
        LISTA_CFOP.add (7211);
        LISTA_CFOP.add (7251);
        LISTA_CFOP.add (7501);
        LISTA_CFOP.add (7551);
        LISTA_CFOP.add (7553);
        LISTA_CFOP.add (7556);
        // These three are also in the fuel list. Just above, 7553 and 7556 are also in the return
        // list.
        LISTA_CFOP.add (7651);
        LISTA_CFOP.add (7654);
        LISTA_CFOP.add (7667);
        LISTA_CFOP.add (7930);
        LISTA_CFOP.add (7949);
    }

    /**
     * Accepts the code when it is in any of the three lists, checking LISTA_CFOP first. For
     * example, "1102" is found in LISTA_CFOP, so the result is true. "1100" is in none of the
     * lists, so the result is false after scanning each list in full. Null gives false, and text
     * that cannot be parsed throws NumberFormatException.
     */
    public static boolean isValid(String cfop) {
        // This check comes first so that a missing code is reported as invalid instead of reaching
        // Integer.parseInt, which would throw.
        if (cfop == null) {
            return false;
        }
        // The string is parsed once, and the boxed value is reused for all three lookups. For
        // example, "01102" is read as 1102 and accepted.
        Integer iCfop = Integer.parseInt(cfop);
        // The || operators short-circuit, so the fuel list is scanned only when LISTA_CFOP misses,
        // and the return list only when both earlier lists miss. A hit in LISTA_CFOP ends the
        // check after one scan.
        return LISTA_CFOP.contains(iCfop) || LISTA_CFOP_COMBUSTIVEIS.contains(iCfop) || LISTA_CFOP_DEVOL.contains(iCfop);
    }
}
