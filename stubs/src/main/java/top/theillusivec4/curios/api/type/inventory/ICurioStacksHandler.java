// Stand-in for Curios's ICurioStacksHandler: one slot type of an entity's curio slots.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    /** The stacks worn in this slot type. */
    IDynamicStackHandler getStacks();
}
