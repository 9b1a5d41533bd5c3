// Stand-in for media3's MediaPeriodId: a period's uid and, for an ad, its ad group (-1 otherwise).
package source;

import java.util.Objects;

public final class PeriodKey {
   public Object periodUid;
   public int adGroupIndex = -1;

   public boolean isAd() {
      return this.adGroupIndex != -1;
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof PeriodKey && Objects.equals(this.periodUid, ((PeriodKey)other).periodUid) && this.adGroupIndex == ((PeriodKey)other).adGroupIndex;
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.periodUid, this.adGroupIndex);
   }
}
