package com.cyvenia.models;

/**
 * An outgoing-call rewriting rule, a row of the outgoing_filters table. The app keeps no filter
 * of its own: removeAllAccounts only clears the table.
 */
public class Filter {
}
