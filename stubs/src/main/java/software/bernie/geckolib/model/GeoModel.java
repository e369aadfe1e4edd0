// Stand-in for software.bernie.geckolib.model.GeoModel: skeleton, members to come.
package software.bernie.geckolib.model;

public class GeoModel<T> {
}
