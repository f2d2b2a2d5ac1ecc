package com.cyvenia.ui;

/**
 * The contact list, under the name the chat settings' forward row uses.
 */
public class ContactsActivity extends select_chat_user {
}
