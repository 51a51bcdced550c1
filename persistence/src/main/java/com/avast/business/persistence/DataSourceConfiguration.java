/*
 * Declares an empty public class with no fields, methods or annotations.
 */
package com.avast.business.persistence;

public class DataSourceConfiguration {

}
