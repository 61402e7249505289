package com.lorratec;

/**
 * A condition on tags, such as Gen2.Select.
 */
public interface TagFilter
{
    boolean matches(TagData t);
}
