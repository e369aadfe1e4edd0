// Stand-in for Curios's ICurioStacksHandler: one slot type of an entity and the stacks in it.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
}
