/*
 * Configuration screen that behaves exactly as CommandsActivity, adding no members.
 */
package com.galsalia.ddt;

public class ConfigurationActivity extends CommandsActivity {

}
