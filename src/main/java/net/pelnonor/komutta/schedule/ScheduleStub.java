/*
 * Declares a public class with no fields or methods.
 */
package net.pelnonor.komutta.schedule;

public class ScheduleStub {
    
}
