package com.norsarex.passwordmanagerxp;

/**
 * Globals under the short name that the screens use.
 */
public class g extends Globals {
}
