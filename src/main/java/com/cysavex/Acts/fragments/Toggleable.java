/*
 * Declares one check, isActive, reporting whether an implementer is active.
 */
package com.cysavex.Acts.fragments;

public interface Toggleable
{
    boolean isActive();
}
