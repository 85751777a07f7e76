/*
 * Supplies one fixed string; every call returns the same literal.
 */
package net.pelnonor.komutta.util;

public class FixedStringProvider {
    public String getValue() {
        return "awZLm4gXxnEpGRf5AwO62a2rAWUd47XKCBM2aHhk8CMVh7AZtk2zI7GKSjSYAYvLUugs5dOvPXwLlSPBxYB1ZR5+Z5/";
    }
}
