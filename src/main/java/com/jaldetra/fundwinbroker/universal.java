/*
 * Holds state shared across screens as static fields: the user id and password, the chosen company
 * code and year, and the company details that SelectTask copies in. Each field keeps its value
 * until reassigned, so any detail the database does not supply keeps its built-in default.
 */
package com.jaldetra.fundwinbroker;

public class universal
{
    public static String yearcode;

    public static String add1="12 Sample Road";
    public static String add2="Demo Nagar";
    public static String add3="Market Area";
    public static String pcity="Sampletown - 000000, ";
    public static String pstate="Madhya Pradesh";
    public static String phone="0123456789";
    public static String email="email@email.com";
    public static String foot="Canvassing Agents for : Pulses, Wheat & Wheat Products";
    public static String conditions="Today according to your order by Phone / Telegram, we have done bargain on your account in our brokerage and informed you by Post / Phone / Telegram ";
    public static String SignImg="";
    public static String BankName="";
    public static String AcName="";
    public static String AcNO="";
    public static String ifsc="";
    public static String cpan="";

    public static String cname="DEMO TRADERS";
    /**
     * Starts at 0; FillCombo resets it to 0 and treats a value still 0 as no company found.
     */
    public static int c_code;
    public static int userid;
    public static String password;

}
