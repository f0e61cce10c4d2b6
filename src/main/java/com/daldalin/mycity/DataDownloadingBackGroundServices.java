/*
 * Declares an empty public class with no fields or methods.
 */
package com.daldalin.mycity;

public class DataDownloadingBackGroundServices 
{
}
