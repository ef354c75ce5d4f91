package net.aldenor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AldeNor {
    public static final String MOD_ID = "aldenor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
}
