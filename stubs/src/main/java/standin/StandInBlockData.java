// Stand-in server host (not a real server): runs ProgressionEnchant for the tests and tries.
package standin;

import org.bukkit.Material;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;

class StandInBlockData implements BlockData {
    private final Material material;

    StandInBlockData(Material material) { this.material = material; }

    // Crops are Ageable (age 0 when placed).
    static StandInBlockData of(Material m) {
        return switch (m) {
            case WHEAT, CARROTS, POTATOES -> new Crop(m, 7);
            case BEETROOTS, NETHER_WART -> new Crop(m, 3);
            // Every other material, including blocks that are Ageable on a real server, gets plain
            // data with no age.
            default -> new StandInBlockData(m);
        };
    }

    @Override public Material getMaterial() { return material; }

    @Override
    public StandInBlockData clone() {
        try {
            return (StandInBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    static final class Crop extends StandInBlockData implements Ageable {
        private final int maximumAge;
        private int age;

        Crop(Material material, int maximumAge) {
            super(material);
            this.maximumAge = maximumAge;
        }

        @Override public int getAge() { return age; }
        @Override public void setAge(int age) { this.age = age; }
        @Override public int getMaximumAge() { return maximumAge; }
    }
}
