/*
 * Shared strings for entity type names and the All, Site and Corporate labels.
 */
package com.calvolia.zipshiftbook.helper;

public class ZSBConstants {

    public static String EOEmpAval = "EOEmpAval";
    public static String EOLog = "EOLog";

    public static final String All = "All";
    public static final String Site = "Site";
    public static final String CORPORATE = "Corporate";

}
