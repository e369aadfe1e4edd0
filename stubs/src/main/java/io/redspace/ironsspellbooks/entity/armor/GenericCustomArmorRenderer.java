// Stand-in for io.redspace.ironsspellbooks.entity.armor.GenericCustomArmorRenderer: skeleton, members to come.
package io.redspace.ironsspellbooks.entity.armor;

public class GenericCustomArmorRenderer<T> {
}
