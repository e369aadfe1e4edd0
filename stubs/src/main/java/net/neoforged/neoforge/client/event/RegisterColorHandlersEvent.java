// Stand-in for net.neoforged.neoforge.client.event.RegisterColorHandlersEvent: skeleton, members to come.
package net.neoforged.neoforge.client.event;

public class RegisterColorHandlersEvent {
}
