/*
 * Turns a command name into a new Command object of the matching class. The key must match one of
 * the lowercase strings exactly, and each call builds a fresh instance. Any other name yields
 * null, so callers must check the result before using it.
 */
package com.zebra.command;

class CommandFactory {

	
	
	public static Command createCommand(String $name)
    {
        // Stays null when no case matches, and that null is what an unknown name returns.
        Command $cmd = null;
        // A switch on a String compares with equals, so matching is case-sensitive, and a null
        // name throws NullPointerException instead of returning null.
        switch ($name)
        {
            // Every branch only constructs its command, and no arguments are passed in, so any
            // settings go into the object after it is returned.
            case "inventory":
                $cmd = new InventoryCommand();
                break;
            case "read":
                $cmd = new ReadCommand();
                break;
            case "write":
                $cmd = new WriteCommand();
                break;
            case "lock":
                $cmd = new LockCommand();
                break;
            case "kill":
                $cmd = new KillCommand();
                break;
            case "blockerase":
                $cmd = new BlockEraseCommand();
                break;
            case "blockpermalock":
                $cmd = new BlockPermaLockCommand();
                break;
            case "authenticate":
                $cmd = new AuthenticateCommand();
                break;
            case "readbuffer":
                $cmd = new ReadBufferCommand();
                break;
            case "untraceable":
                $cmd = new UntraceableCommand();
                break;
            case "crypto":
                $cmd = new CryptoCommand();
                break;
            case "setselectrecords":
                $cmd = new SetSelectRecordsCommand();
                break;
            // The adm-prefixed keys, from admconnect through admdisconnect here and
            // admlistconnections further down, each build their own class.
            case "admconnect":
                $cmd = new AdmConnectCommand();
                break;
            case "admpassword":
                $cmd = new AdmPasswordCommand();
                break;
            case "admdisconnect":
                $cmd = new AdmDisconnectCommand();
                break;
            case "setqueryparams":
                $cmd = new SetQueryParamsCommand();
                break;
            // The key and the class name differ here: "setantennaconfiguration" builds
            // SetAntennaConfigCommand, so look the key up by string and not by class name.
            case "setantennaconfiguration":
                $cmd = new SetAntennaConfigCommand();
                break;
            case "setreportconfig":
                $cmd = new SetReportConfigCommand();
                break;
            case "setregulatory":
                $cmd = new SetRegulatoryCommand();
                break;
            // "protocolconfig" has no set prefix even though nearby keys do; callers must pass it
            // exactly like this.
            case "protocolconfig":
                $cmd = new ProtocolConfigCommand();
                break;
            case "setstarttrigger":
                $cmd = new SetStartTriggerCommand();
                break;
            case "setstoptrigger":
                $cmd = new SetStopTriggerCommand();
                break;
            case "setaccesscriteria":
                $cmd = new SetAccessCriteriaCommand();
                break;
            case "setattr":
                $cmd = new SetAttrCommand();
                break;
            case "getattrinfo":
                $cmd = new GetAttrInfoCommand();
                break;
            case "admlistconnections":
                $cmd = new AdmListConnectionsCommand();
                break;
            // "connect" is matched as a whole string, so it does not collide with "admconnect" or
            // "admdisconnect".
            case "connect":
                $cmd = new ConnectCommand();
                break;
            case "getdeviceinfo":
                $cmd = new GetDeviceInfoCommand();
                break;
            case "setdynamicpower":
                $cmd = new SetDynamicPowerCommand();
                break;
            case "gettags":
                $cmd = new GetTagsCommand();
                break;
            case "setuniquereport":
                $cmd = new SetUniqueReportCommand();
                break;
        }
        // The result is a new object, or null for an unmatched name.
        return $cmd;
    }

}
