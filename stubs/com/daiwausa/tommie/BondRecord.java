/*
 * Stand-in for Daiwa's BondRecord (com.daiwausa.tommie), which can't be had: the OLK record of a
 * bond trade. See com.daiwausa.murex.olk.OLKSession.
 */
package com.daiwausa.tommie;

import com.daiwausa.murex.olk.OLKRecord;

public class BondRecord extends OLKRecord
{
}
