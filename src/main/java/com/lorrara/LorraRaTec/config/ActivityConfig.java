/*
 * Declares an empty class with no fields or methods.
 */
package com.lorrara.LorraRaTec.config;

public class ActivityConfig {
}
