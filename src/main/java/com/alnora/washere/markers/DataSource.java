/*
 * Empty abstract base type that TagRecord, and through it MarkerLoader, extends.
 */
package com.alnora.washere.markers;

public abstract class DataSource {}
