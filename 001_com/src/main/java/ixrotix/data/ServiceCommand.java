/*
 * Names commands as constants, GET_ lookups and FILE_ operations, carrying no data or behaviour.
 */
package ixrotix.data;

public enum ServiceCommand {
    GET_KEY, GET_ETP_SQLITE_PATH, GET_CONTACTS_DEFAULT_APP, GET_IS_ETP_MODE,
    GET_WIDGETS_ID_BY_COMPONENT,
    FILE_GETTYPE, FILE_GETLENGTH, FILE_GETDIRLIST, FILE_MKDIR, FILE_RENAME_TO,
    FILE_DELETE,
    GET_COMPONENT_BY_WIDGET_ID
}
