package com.tormerio.commons.utils;

import java.util.HashMap;

/**
 * Values that travel with an event.
 */
public class DataBundle extends HashMap<String, Object> {
}
