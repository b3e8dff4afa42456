/*
 * Empty interface that declares no methods.
 */
package com.quarivan.message.eventq;

public interface IMessageConcentrator
{
}
