/*
 * TDuplicates holds an int code in system.Enum, and each static factory wraps one of the three
 * constants in a fresh instance.
 */
package pas;

public class types {
 public static class TDuplicates extends system.Enum {
  public static TDuplicates dupIgnore(){
   return new TDuplicates(dupIgnore);
  }
  public static TDuplicates dupAccept(){
   return new TDuplicates(dupAccept);
  }
  public static TDuplicates dupError(){
   return new TDuplicates(dupError);
  }
  public TDuplicates(int value){
   this.Value = value;
  }
  /**
   * Equality compares Value only when both sides are TDuplicates; otherwise the result comes from
   * system.Enum's equals.
   */
  public boolean equals(Object b){
   return ((b instanceof TDuplicates) && Value == ((TDuplicates)b).Value) || super.equals(b);
  }
  public static final int dupIgnore = 0;
  public static final int dupAccept = 1;
  public static final int dupError = 2;
 }
}
