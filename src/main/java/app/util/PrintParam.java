/*
 * Plain enum of four constants, with no fields or methods.
 */
package app.util;

public enum PrintParam {
    dest_pp, envl_mm, proj_mm, ret_code
}
