/*
 * Declares no members, so it holds no state and offers no behaviour.
 */
package com.belrero.cscxy.util;

public class DialogUtil {
}
