/*
 * Declares an empty class named Data with no fields or methods.
 */
package com.dorrorix.ganeshringtonesnew.ganesh.ringtone.model

class Data
