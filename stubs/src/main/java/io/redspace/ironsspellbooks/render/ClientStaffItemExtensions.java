// Stand-in for the spell mod's ClientStaffItemExtensions: staves are held in the staff arm pose (arm poses are not drawn here).
package io.redspace.ironsspellbooks.render;

import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ClientStaffItemExtensions implements IClientItemExtensions {
}
