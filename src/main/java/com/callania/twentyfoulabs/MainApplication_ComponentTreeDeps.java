/*
 * Empty marker class with no members, carrying no state or behavior.
 */
package com.callania.twentyfoulabs;

public final class MainApplication_ComponentTreeDeps {
}
