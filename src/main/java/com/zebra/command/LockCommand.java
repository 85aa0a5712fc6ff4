/*
 * Converts a lock command between a text line and fields. parse gives the whole line to new
 * EpcSelection and TagFilter objects and reads the password, five AccessPermission options and the
 * criteria index from the text before the first comma; encode rebuilds a lowercase line in a fixed
 * order. A presence map, filled by parse and the setters and read by encode, decides which
 * optional values are written.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds and parses the lock command line.
 */
public class LockCommand extends Command {
    /**
     * Keys here must match those in parse, the setters and encode exactly; encode unboxes
     * presence.get, so an unlisted key would throw NullPointerException.
     */
    private Map<String, Boolean> presence = new HashMap<String, Boolean>();

    private long password;
    /**
     * Each permission field must be non-null once its presence entry is true, because encode calls
     * toCommandString on it.
     */
    private AccessPermission killPwd;
    private AccessPermission accessPwd;
    private AccessPermission epcMem;
    private AccessPermission tidMem;
    private AccessPermission userMem;
    private short criteriaIndex;
    public EpcSelection epcSelection;
    public TagFilter tagFilter;

    public LockCommand() {
        presence.put("Password", false);
        presence.put("KillPwd", false);
        presence.put("AccessPwd", false);
        presence.put("EpcMem", false);
        presence.put("TidMem", false);
        presence.put("UserMem", false);
        presence.put("CriteriaIndex", false);
    }

    public void setPassword(long value) {
        presence.put("Password", true);
        this.password = value;
    }

    /**
     * Rejects UNKNOWN with IllegalArgumentException before touching presence, so a refused call
     * leaves the earlier value and presence as they were.
     */
    public void setKillPwd(AccessPermission pPerm) {
        if (pPerm == AccessPermission.UNKNOWN) {
            throw new IllegalArgumentException("The argument ENUM_ACCESS_PERMISSIONS.UNKNOWN is not a valid");
        }
        presence.put("KillPwd", true);
        this.killPwd = pPerm;
    }

    @Override
    public void parse(String line) {
        // Splitting at the first comma and then at periods means a ".killpwd" written after a
        // comma is never seen by these lookups, though EpcSelection and TagFilter still receive
        // the whole line.
        String[] parameters = line.split(",")[0].split("\\.");
        epcSelection = new EpcSelection();
        epcSelection.parse(line);
        tagFilter = new TagFilter();
        tagFilter.parse(line);

        String passwordString = ArgumentUtils.findValue(parameters, "Password");
        if (!ArgumentUtils.isEmpty(passwordString)) {
            // Read with the "Hex" format hint, the counterpart of the hex text encode writes for
            // the password.
            password = (Long) ArgumentUtils.convert(passwordString, "long",
                "Hex");
            presence.put("Password", true);
        }

        String killPwdString = ArgumentUtils.findValue(parameters, "KillPwd");
        if (!ArgumentUtils.isEmpty(killPwdString)) {
            // Stores whatever fromString returns, without the UNKNOWN check the setters apply.
            killPwd = AccessPermission.fromString(killPwdString);
            presence.put("KillPwd", true);
        }

        String accessPwdString = ArgumentUtils.findValue(parameters, "AccessPwd");
        if (!ArgumentUtils.isEmpty(accessPwdString)) {
            accessPwd = AccessPermission.fromString(accessPwdString);
            presence.put("AccessPwd", true);
        }

        String epcMemString = ArgumentUtils.findValue(parameters, "EpcMem");
        if (!ArgumentUtils.isEmpty(epcMemString)) {
            epcMem = AccessPermission.fromString(epcMemString);
            presence.put("EpcMem", true);
        }

        String tidMemString = ArgumentUtils.findValue(parameters, "TidMem");
        if (!ArgumentUtils.isEmpty(tidMemString)) {
            tidMem = AccessPermission.fromString(tidMemString);
            presence.put("TidMem", true);
        }

        String userMemString = ArgumentUtils.findValue(parameters, "UserMem");
        if (!ArgumentUtils.isEmpty(userMemString)) {
            userMem = AccessPermission.fromString(userMemString);
            presence.put("UserMem", true);
        }

        String criteriaIndexString = ArgumentUtils.findValue(parameters, "CriteriaIndex");
        if (!ArgumentUtils.isEmpty(criteriaIndexString)) {
            // As with the options above, a found value marks presence true; an absent one leaves
            // the earlier value and entry untouched.
            criteriaIndex = (Short) ArgumentUtils.convert(criteriaIndexString, "short",
                "");
            presence.put("CriteriaIndex", true);
        }
    }

    public void setCriteriaIndex(short value) {
        presence.put("CriteriaIndex", true);
        this.criteriaIndex = value;
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_LOCK;
    }

    /**
     * Same UNKNOWN check as setKillPwd; an accepted value is written after " .accesspwd ".
     */
    public void setAccessPwd(AccessPermission pPerm) {
        if (pPerm == AccessPermission.UNKNOWN) {
            throw new IllegalArgumentException("The argument ENUM_ACCESS_PERMISSIONS.UNKNOWN is not a valid");
        }
        presence.put("AccessPwd", true);
        this.accessPwd = pPerm;
    }

    @Override
    public String encode() {
        StringBuilder command = new StringBuilder();
        // Options follow in a fixed order whatever the input order: password, killpwd, accesspwd,
        // epcmem, tidmem, usermem, criteriaindex.
        command.append("Lock".toLowerCase(Locale.ENGLISH));

        if (null != epcSelection) {
            command.append(epcSelection.toCommandString());
        }

        if (null != tagFilter) {
            command.append(tagFilter.toCommandString());
        }

        if (presence.get("Password")) {
            command.append(" " + ".Password".toLowerCase(Locale.ENGLISH)
                + " ");
            // Password 255 yields " .password FF"; values below 16 get a leading zero, so 5 gives
            // "05".
            command.append(String.format("%02X", password));
        }

        if (presence.get("KillPwd")) {
            command.append(" " + ".KillPwd".toLowerCase(Locale.ENGLISH)
                + " ");
            // The token text comes from AccessPermission.toCommandString, placed after " .killpwd
            // ".
            command.append(killPwd.toCommandString());
        }

        if (presence.get("AccessPwd")) {
            command.append(" " + ".AccessPwd".toLowerCase(Locale.ENGLISH)
                + " ");
            command.append(accessPwd.toCommandString());
        }

        if (presence.get("EpcMem")) {
            command.append(" " + ".EpcMem".toLowerCase(Locale.ENGLISH)
                + " ");
            command.append(epcMem.toCommandString());
        }

        if (presence.get("TidMem")) {
            command.append(" " + ".TidMem".toLowerCase(Locale.ENGLISH)
                + " ");
            command.append(tidMem.toCommandString());
        }

        if (presence.get("UserMem")) {
            command.append(" " + ".UserMem".toLowerCase(Locale.ENGLISH)
                + " ");
            command.append(userMem.toCommandString());
        }

        if (presence.get("CriteriaIndex")) {
            command.append(" " + ".CriteriaIndex".toLowerCase(Locale.ENGLISH)
                + " ");
            // Written in decimal; an index of 2 makes the line end with " .criteriaindex 2".
            command.append(criteriaIndex);
        }
        return command.toString();
    }

    /**
     * Refuses UNKNOWN like the other permission setters; an accepted value is written after "
     * .epcmem ".
     */
    public void setEpcMem(AccessPermission pPerm) {
        if (pPerm == AccessPermission.UNKNOWN) {
            throw new IllegalArgumentException("The argument ENUM_ACCESS_PERMISSIONS.UNKNOWN is not a valid");
        }
        presence.put("EpcMem", true);
        this.epcMem = pPerm;
    }

    /**
     * Same UNKNOWN rule; the value follows " .tidmem " in the encoded line.
     */
    public void setTidMem(AccessPermission pPerm) {
        if (pPerm == AccessPermission.UNKNOWN) {
            throw new IllegalArgumentException("The argument ENUM_ACCESS_PERMISSIONS.UNKNOWN is not a valid");
        }
        presence.put("TidMem", true);
        this.tidMem = pPerm;
    }

    /**
     * Same UNKNOWN rule; the value follows " .usermem ", just before any criteria index.
     */
    public void setUserMem(AccessPermission pPerm) {
        if (pPerm == AccessPermission.UNKNOWN) {
            throw new IllegalArgumentException("The argument ENUM_ACCESS_PERMISSIONS.UNKNOWN is not a valid");
        }
        presence.put("UserMem", true);
        this.userMem = pPerm;
    }
}
