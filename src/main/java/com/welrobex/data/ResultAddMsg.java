/*
 * Adds nothing to ResultBase; an add-message answer carries only status and msg.
 */
package com.welrobex.data;

public class ResultAddMsg extends ResultBase {
}
