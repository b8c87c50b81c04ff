/*
 * Declares no fields or methods.
 */
package com.obtatec.calendar.inveno;

class EmptyPlaceholder {
}
