/*
 * Holds four query settings that go between a message and a command string. parse reads them from
 * the text before the first comma, and each setting it finds is both stored and flagged. encode
 * writes only the flagged settings, lowercased and in a fixed order. Settings that were never
 * parsed stay null for the enums and 0 for population.
 */
package com.zebra.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SetQueryParamsCommand extends Command {

    private QuerySelect querySelect;
    private  QuerySession querySession;
    private QueryTarget queryTarget;
    private int population;
    /**
     * Tells encode which settings are present, so an enum that was never set is not dereferenced.
     * The constructor seeds every key with false, so flags.get never returns null, which would
     * fail on unboxing.
     */
    private Map<String, Boolean> flags = new HashMap();

    public SetQueryParamsCommand()
    {
        flags.put("QuerySelect",false);
        flags.put("QuerySession",false);
        flags.put("QueryTarget",false);
        flags.put("Population",false);
    }

    @Override
    public void parse(String cmdStr) {

        // Only the part before the first comma counts. The dot is escaped because split takes a
        // regex. For example, "x .QuerySelect A .Population 30, y" yields the tokens "x ",
        // "QuerySelect A ", "Population 30".
        String[] tokens = cmdStr.split(",")[0].split("\\.");
        String val = ArgumentUtils.findValue(tokens, "QuerySelect");
        if (!ArgumentUtils.isEmpty(val)) {
            this.querySelect = QuerySelect.fromString(val);
            flags.put("QuerySelect",true);
        }
        val = ArgumentUtils.findValue(tokens, "QuerySession");
        if (!ArgumentUtils.isEmpty(val)) {
            this.querySession = QuerySession.fromString(val);
            flags.put("QuerySession",true);
        }
        val = ArgumentUtils.findValue(tokens, "QueryTarget");
        if (!ArgumentUtils.isEmpty(val)) {
            this.queryTarget = QueryTarget.fromString(val);
            flags.put("QueryTarget",true);
        }
        val = ArgumentUtils.findValue(tokens, "Population");
        if (!ArgumentUtils.isEmpty(val)) {
            // convert returns an object that is cast to int here.
            this.population = (int) ArgumentUtils.convert(val, "int", "");
            flags.put("Population",true);
        }
    }

    @Override
    public CommandType getCommandType() {
        return CommandType.COMMAND_SETQUERYPARAMS;
    }

    @Override
    public String encode() {
        StringBuilder builder = new StringBuilder();
        builder.append("SetQueryParams".toLowerCase(Locale.ENGLISH));
        if(flags.get("QuerySelect")) {
            builder.append(" " + ".QuerySelect".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(querySelect.getValue());
        }
        if(flags.get("QuerySession")) {
            builder.append(" " + ".QuerySession".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(querySession.getValue());
        }
        if(flags.get("QueryTarget")) {
            builder.append(" " + ".QueryTarget".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(queryTarget.getValue());
        }
        if(flags.get("Population")) {
            builder.append(" " + ".Population".toLowerCase(Locale.ENGLISH) + " ");
            builder.append(population);
        }
        return builder.toString();
    }

    /**
     * Returns null until parse finds a QuerySelect value.
     */
    public QuerySelect getQuerySelect() {
        return querySelect;
    }

    /**
     * Get the QuerySession
     *
     * @return QuerySession used for Rfid Operation
     */

    public QuerySession getQuerySession() {
        return querySession;
    }

    /**
     * Get the QueryTarget
     *
     * @return QueryTarget used for Rfid Operation
     */

    public QueryTarget getQueryTarget() {
        return queryTarget;
    }

    /**
     * Get the population
     *
     * @return population  used for Rfid Operation
     */

    public int getPopulation() {
        return population;
    }
}
