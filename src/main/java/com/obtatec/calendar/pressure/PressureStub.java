/*
 * Empty package-private class with no members or behaviour.
 */
package com.obtatec.calendar.pressure;

class PressureStub {
}
