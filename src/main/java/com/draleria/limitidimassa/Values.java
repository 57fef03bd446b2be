package com.draleria.limitidimassa;

/**
 * Sanction amounts in euro, as printed after the euro sign. c23 is art. 167 commi 2 and 3, Bis
 * commi 2-bis and 3-bis (same sanctions), Peric the dangerous-goods amounts (doubled). Each R twin
 * is the amount reduced by 30% for payment within 5 days.
 */
public class Values {

    public final String c23Prima = "42,00";
    public final String c23PrimaR = "29,40";
    public final String c23Seconda = "87,00";
    public final String c23SecondaR = "60,90";
    public final String c23Terza = "173,00";
    public final String c23TerzaR = "121,10";
    public final String c23Quarta = "431,00";
    public final String c23QuartaR = "301,70";

    public final String c23BisPrima = "42,00";
    public final String c23BisPrimaR = "29,40";
    public final String c23BisSeconda = "87,00";
    public final String c23BisSecondaR = "60,90";
    public final String c23BisTerza = "173,00";
    public final String c23BisTerzaR = "121,10";
    public final String c23BisQuarta = "431,00";
    public final String c23BisQuartaR = "301,70";

    public final String cPericPrima = "84,00";
    public final String cPericPrimaR = "58,80";
    public final String cPericSeconda = "174,00";
    public final String cPericSecondaR = "121,80";
    public final String cPericTerza = "346,00";
    public final String cPericTerzaR = "242,20";
    public final String cPericQuarta = "862,00";
    public final String cPericQuartaR = "603,40";
}
