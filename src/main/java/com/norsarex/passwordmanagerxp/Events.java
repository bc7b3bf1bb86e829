/*
 * Event types: two carry nothing, one carries sync database, status and progress, one a database
 * id.
 */
package com.norsarex.passwordmanagerxp;

import pas.pwdbase;

public class Events {

    public static class UpdateUi {}
    public static class CloseForm {}

    public static class SyncProgress {
        pwdbase.TPwdBase database;
        String status;
        int progress;
    }

    public static class SyncDb {
        String dbId;
        SyncDb(String id) {
            dbId = id;
        }
    }

}
