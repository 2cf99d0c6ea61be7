package com.zaldatro;

/**
 * Held by the category fragments; none of its members is called, so it declares none.
 */
public interface FragmentComminicator {
}
