package com.elnerio.android.lib.model;

import java.util.LinkedHashMap;

/**
 * The payer's contact fields (email, addressZip...), sent with the user parameters.
 */
public class ContactInfo extends LinkedHashMap<String, String> {
}
