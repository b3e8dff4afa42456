/*
 * Declares no members, so implementing it adds only a type.
 */
package com.quarivan.services.message;

public interface IMessageSchema
{
}
