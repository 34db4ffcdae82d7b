/*
 * Plain enum of four constants, with no fields or methods.
 */
package app.util;

public enum ActivityResultKey {
    new_data_tag, request_code, result_code, data
}
