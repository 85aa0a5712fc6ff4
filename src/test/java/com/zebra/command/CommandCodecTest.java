/*
 * Checks CommandCodec in both directions. Reply lines become Command echoes, Status lines,
 * notification events, or DataSink headers whose following data rows parse into typed records.
 * Commands encode to option lines that read back unchanged, and buildCommand forms settings
 * queries from a type and a scope. Empty and malformed lines must throw exceptions of an exact
 * class.
 */
package com.zebra.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CommandCodecTest {

    private static Response parse(String line) {
        // A null sink means the line stands alone, not as a data row under a header.
        return CommandCodec.parse(line, null);
    }

    /**
     * A thrown exception must be exactly of the given class, because a subclass fails assertSame.
     * The AssertionError from fail is not a RuntimeException, so it escapes the catch and fails
     * the test.
     */
    private static void assertRejected(String line, DataSink sink, Class<?> type) {
        try {
            CommandCodec.parse(line, sink);
            fail("accepted " + line);
        } catch (RuntimeException e) {
            assertSame(line, type, e.getClass());
        }
    }

    // --- each kind of reply line ---

    @Test
    public void settingsEchoBecomesItsCommand() {
        Command cmd = (Command) parse("Command:getdeviceinfo .noexec .battery .power,Status:OK");
        assertEquals(CommandType.COMMAND_GETDEVICEINFO, cmd.getCommandType());
        // The encoded form drops both .noexec and the Status part.
        assertEquals("getdeviceinfo .battery .power", cmd.encode());
        // The test expects null for a getregion echo with nothing after .noexec, while the bare
        // setselectrecords echo in recordsRoundTripAndMayBeAbsent still yields a Command.
        assertNull(parse("Command:getregion .noexec"));
    }

    @Test
    public void statusLineGivesItsTwoValues() {
        Status status = (Status) parse("Command:inventory,Status:OK");
        // A Command line without .noexec but with Status yields a Status: the command text, then
        // the status value.
        assertEquals("inventory", status.firstValue);
        assertEquals("OK", status.secondValue);
    }

    @Test
    public void notificationBecomesItsEvent() {
        BatteryEvent battery = (BatteryEvent) parse("Notification:BatteryEvent,Level:80,Charging:true");
        // Notification values stay as the raw strings, with no number or boolean conversion.
        assertEquals("80", battery.values.get("Level"));
        assertEquals("true", battery.values.get("Charging"));
        assertEquals(MessageCategory.EVENT, battery.getGroup());
        // The notification name need not match the event class name letter for letter.
        assertTrue(parse("Notification:RadioerrorEventNotify,Cause:5") instanceof RadioErrorEvent);
        // An unknown notification yields null rather than an exception.
        assertNull(parse("Notification:NoSuchEvent,a:1"));
    }

    // --- a header followed by data ---

    @Test
    public void tagDataFollowsItsHeader() {
        // Columns with empty values mark the line as a header, which the later data rows are
        // parsed against.
        DataSink header = (DataSink) parse("Command:read,EPCId:,RSSI:,readStatus:,Data:,writeStatus:,Count:,killStatus:");
        assertEquals(MessageType.TAGDATA, header.getMessageType());
        // The first column sits before the header's columns. After it, EPCId is E2801160, RSSI is
        // -52, readStatus is empty, Data is 0A0B, writeStatus is Error and Count is 0.
        TagData tag = (TagData) CommandCodec.parse("1,E2801160,-52,,0A0B,Error,0,", header);
        assertEquals("E2801160", tag.epcId);
        assertEquals("-52", tag.rssi);
        // The failing write ends the walk, so the kill column is not reported.
        assertEquals(2, tag.operations.length);
        TagOperation read = tag.operations[0], write = tag.operations[1];
        assertEquals("read", read.operation);
        assertEquals("Data", read.parameter);
        // The empty readStatus column is reported as "ok".
        assertEquals("ok", read.status);
        assertEquals("0A0B", read.data);
        assertEquals("write", write.operation);
        assertEquals("Error", write.status);
        assertEquals(0, write.wordCount);
    }

    @Test
    public void linkProfileColumnsAreConverted() {
        DataSink header = (DataSink) parse("Command:getsupportedlinkprofiles,RFModeIndex:,DivideRatio:,BDR:,M:,"
                + "FLM:,PIE:,MinTari:,MaxTari:,StepTari:,SpectralMaskIndicator:,EPCHAGTCConformance:");
        // The rows convert in these ways: "64/3" becomes DR_64_3, "4" becomes M4, "PR-ASK" becomes
        // PR_ASK, the empty mask column becomes null, and "1" becomes true.
        SupportedLinkProfiles p = (SupportedLinkProfiles) CommandCodec.parse("0,3,64/3,320000,4,PR-ASK,2000,12500,25000,6250,,1", header);
        assertEquals(3, p.rfModeIndex);
        assertSame(DivideRatio.DR_64_3, p.divideRatio);
        assertEquals(320000, p.bdr);
        assertSame(MillerNumber.M4, p.millerNumber);
        assertSame(ForwardLinkModulation.PR_ASK, p.forwardLinkModulation);
        assertEquals(25000, p.maxTari);
        assertNull(p.spectralMaskIndicator);
        assertTrue(p.epcHagtcConformance);
    }

    @Test
    public void emptyNumberColumnKeepsItsDefault() {
        DataSink header = (DataSink) parse("Command:admlistconnections,RFIDSerialPort:,SSIScannerSerialPort:");
        // The trailing comma leaves the last column empty, so that int field keeps 0.
        ListConnectionsResponse ports = (ListConnectionsResponse) CommandCodec.parse("0,2,", header);
        assertEquals(2, ports.rfidSerialPort);
        assertEquals(0, ports.ssiScannerSerialPort);
    }

    @Test
    public void textColumnsAreCopied() {
        DataSink header = (DataSink) parse("Command:getattrinfo,AttNum:,Type:,Value:");
        AttributeInfo info = (AttributeInfo) CommandCodec.parse("0,12,word,7", header);
        assertEquals("12", info.attNum);
        assertEquals("7", info.value);
        // The header has no Offset column, so offset stays null. The Type value "word" is not
        // checked here.
        assertNull(info.offset);
        Capabilities caps = (Capabilities) CommandCodec.parse("0,MaxPower,300",
                (DataSink) parse("Command:getcapabilities,Name:,Value:"));
        assertEquals("MaxPower", caps.name);
        assertEquals("300", caps.value);
    }

    // --- options written and read back ---

    @Test
    public void readOptionsRoundTrip() {
        ReadCommand read = new ReadCommand();
        read.setPassword(0x1234ABCDL);
        read.setBank(MemoryBank.USER);
        read.setOffset((short) 2);
        read.setLength((short) 4);
        String line = CommandCodec.toMessage(read);
        // The password goes out as upper-case hex, and the line ends with a newline.
        assertEquals("read .password 1234ABCD .bank user .offset 2 .length 4\n", line);
        // substring(4) removes "read" from the trimmed line. The echo becomes "Command:read
        // .noexec .password 1234ABCD .bank user .offset 2 .length 4,Status:OK".
        Command echo = (Command) parse("Command:read .noexec" + line.trim().substring(4) + ",Status:OK");
        assertEquals(line, CommandCodec.toMessage(echo));
    }

    @Test
    public void optionNamesMatchWholeAndIgnoreCase() {
        Command start = (Command) parse("Command:setstarttrigger .noexec .NoRepeat .TriggerType Release");
        // Names and values are lower-cased, and encode uses its own option order rather than the
        // input's.
        assertEquals("setstarttrigger .triggertype release .norepeat", start.encode());
        ProtocolConfigCommand config = new ProtocolConfigCommand();
        config.parse("protocolconfig .excstopoperationnotify .inctriggereventnotify .debuglevel 3");
        // Each flag is matched as a whole name, and encode puts debuglevel first.
        assertEquals("protocolconfig .debuglevel 3 .excstopoperationnotify .inctriggereventnotify", config.encode());
    }

    @Test
    public void selectionFilterAndMaskRoundTrip() {
        String line = "blockpermalock .epc E2801160 .mask E280 .password 05 .dolock .bank user .blockmask 0F0A";
        BlockPermaLockCommand lock = new BlockPermaLockCommand();
        lock.parse(line);
        // For this command, the input order is already the encode order, so the line reads back
        // unchanged.
        assertEquals(line, lock.encode());
    }

    @Test
    public void recordsRoundTripAndMayBeAbsent() {
        Command select = (Command) parse("Command:setselectrecords .noexec .SelectRecord 1 .SelectRecord 2,Status:OK");
        // A repeated record option keeps every value, in order.
        assertEquals("setselectrecords .selectrecord 1 .selectrecord 2", select.encode());
        SetAccessCriteriaCommand criteria = new SetAccessCriteriaCommand();
        // A fresh command encodes to its bare name, and the record option appended here is then
        // parsed in.
        criteria.parse(criteria.encode() + " .accessfilterrecord x");
        assertEquals("setaccesscriteria .accessfilterrecord x", criteria.encode());
        assertEquals("setselectrecords", ((Command) parse("Command:setselectrecords .noexec")).encode());
    }

    @Test
    public void settingsQueryIsBuiltFromTypeAndScope() {
        // The DEFAULT scope adds .defaults, and CURRENT adds nothing. Both carry .noexec and a
        // newline.
        assertEquals("setregulatory .noexec .defaults\n",
                CommandCodec.buildCommand(CommandType.COMMAND_SETREGULATORY, ConfigScope.DEFAULT));
        assertEquals("protocolconfig .noexec\n",
                CommandCodec.buildCommand(CommandType.COMMAND_PROTOCOLCONFIG, ConfigScope.CURRENT));
        try {
            // A type that is not a settings command is refused with IllegalArgumentException.
            CommandCodec.buildCommand(CommandType.NON_CONFIG, ConfigScope.CURRENT);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    // --- empty or malformed lines ---

    @Test
    public void emptyOrMalformedLinesAreRejected() {
        assertRejected("", null, IllegalArgumentException.class);
        assertRejected(null, null, IllegalArgumentException.class);
        // These lines must throw plain RuntimeException, not a subclass: a line with no comma, a
        // Command line without Status, a non-numeric offset, and a data row with no header.
        assertRejected("no comma here", null, RuntimeException.class);
        assertRejected("Command:inventory", null, RuntimeException.class);
        assertRejected("Command:read .noexec .offset ten", null, RuntimeException.class);
        assertRejected("E2801160,-52", null, RuntimeException.class);
    }
}
