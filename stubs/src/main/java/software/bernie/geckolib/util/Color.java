// Stand-in for software.bernie.geckolib.util.Color: skeleton, members to come.
package software.bernie.geckolib.util;

public class Color {
}
