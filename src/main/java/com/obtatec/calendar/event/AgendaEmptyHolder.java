/*
 * Declares no fields or methods, so its instances carry no state.
 */
package com.obtatec.calendar.event;

class AgendaEmptyHolder {
}
