// Stand-in for the spell mod's ICastDataSerializable: cast data that is sent to the client in a buffer.
package io.redspace.ironsspellbooks.api.spells;

public interface ICastDataSerializable extends ICastData {
}
