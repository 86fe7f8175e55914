/*
 * Receives database version-upgrade callbacks from the xUtils DbUtils helper and only logs the old
 * and new version numbers, without changing any tables.
 */
package com.solderio.parent.sqlite;

import com.solderio.common.util.Logger;
import com.lidroid.xutils.DbUtils;

public class BabyDbUpgradeListener implements DbUtils.DbUpgradeListener{

    Logger log = Logger.getInstance();

    @Override
    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
        log.debug("BabyDbUpgradeListener--oldVersion: "+oldVersion+" newVersion: "+newVersion);
    }
}
