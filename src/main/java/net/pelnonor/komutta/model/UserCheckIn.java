package net.pelnonor.komutta.model;

/**
 * Empty and deprecated, but still the element type held by CheckInProfileItem.
 */
@Deprecated
public class UserCheckIn {
}
