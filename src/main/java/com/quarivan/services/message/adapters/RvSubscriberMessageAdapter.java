/*
 * Inherits all of RvMessageAdapter's behavior and adds or overrides nothing.
 */
package com.quarivan.services.message.adapters;

public class RvSubscriberMessageAdapter extends RvMessageAdapter
{

}
