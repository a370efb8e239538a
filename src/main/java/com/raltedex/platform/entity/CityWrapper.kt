/*
 * CityWrapper declares no properties, so an instance carries no data beyond its type.
 */
package com.raltedex.platform.entity

class CityWrapper
