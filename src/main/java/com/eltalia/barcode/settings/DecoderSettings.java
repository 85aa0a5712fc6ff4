/*
 * Gathers reader-wide scan options into one Parcelable: attempt and repeat counts, timeouts and
 * delays, beep, aimer and illumination settings, inverse, angle, redundancy and security levels,
 * trigger type, code-ID transmission, gap size, length bounds and several spare flags and
 * counters. The no-argument constructor supplies defaults. writeToParcel streams the twenty-eight
 * fields as nine ints and nineteen serialized enums in one fixed order, and readFromParcel,
 * reached from the Parcel constructor and CREATOR, consumes them in that order. Any change to the
 * field list must be made identically in both methods.
 */
package com.eltalia.barcode.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltalia.barcode.decoder.AimerMode;
import com.eltalia.barcode.decoder.AimingPowerLevel;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.IlluminationPowerLevel;
import com.eltalia.barcode.decoder.InterCharacterGapSize;
import com.eltalia.barcode.decoder.InverseType;
import com.eltalia.barcode.decoder.RedundancyLevel;
import com.eltalia.barcode.decoder.ScanAngleType;
import com.eltalia.barcode.decoder.SecurityLevel;
import com.eltalia.barcode.decoder.TransmitCodeIDType;
import com.eltalia.barcode.decoder.TriggerType;

public class DecoderSettings implements Parcelable {
    /**
     * Fields are declared in the same order they are written and read, which makes it easier to
     * keep the three lists aligned.
     */
    public int scanAttempts;
    public Enable_State beepEnabled;
    public int scanTimeout;
    public InverseType inverseType;
    public Enable_State aimerEnabled;
    public RedundancyLevel redundancyLevel;
    public ScanAngleType scanAngleType;
    public SecurityLevel securityLevel;
    public int readDelay;
    public TransmitCodeIDType transmitCodeIdType;
    public TriggerType triggerType;
    public Enable_State symbologyOneEnabled;
    public Enable_State symbologyTwoEnabled;
    public InterCharacterGapSize interCharacterGapSize;
    public int illuminationDuration;
    public IlluminationPowerLevel illuminationPowerLevel;
    public AimerMode aimerMode;
    public Enable_State reservedEnabled;
    public int reservedCount;
    public Enable_State extraEnabled;
    public int extraTimeout;
    public int minLength;
    public int maxLength;
    public AimingPowerLevel aimingPowerLevel;
    public Enable_State flagOneEnabled;
    public Enable_State flagTwoEnabled;
    public int repeatCount;
    public SecurityLevel backupSecurityLevel;

    /**
     * minLength and maxLength default to -1 here, unlike the per-symbology settings classes whose
     * length bounds default to 4 and 55.
     */
    public DecoderSettings() {
        scanAttempts = 10;
        beepEnabled = Enable_State.FALSE;
        scanTimeout = 3000;
        inverseType = InverseType.RegularOnly;
        aimerEnabled = Enable_State.FALSE;
        redundancyLevel = RedundancyLevel.One;
        scanAngleType = ScanAngleType.Wide;
        securityLevel = SecurityLevel.Zero;
        readDelay = 1000;
        transmitCodeIdType = TransmitCodeIDType.None;
        triggerType = TriggerType.LevelMode;
        symbologyOneEnabled = Enable_State.TRUE;
        symbologyTwoEnabled = Enable_State.TRUE;
        interCharacterGapSize = InterCharacterGapSize.Normal;
        illuminationDuration = 900000;
        illuminationPowerLevel = IlluminationPowerLevel.Ten;
        aimerMode = AimerMode.TypicalAimer;
        reservedEnabled = Enable_State.FALSE;
        reservedCount = 0;
        extraEnabled = Enable_State.FALSE;
        extraTimeout = 3000;
        minLength = -1;
        maxLength = -1;
        aimingPowerLevel = AimingPowerLevel.Ten;
        flagOneEnabled = Enable_State.FALSE;
        flagTwoEnabled = Enable_State.TRUE;
        repeatCount = 1;
        backupSecurityLevel = SecurityLevel.One;
    }

    /**
     * Runs no defaults first; every field's value comes from the parcel.
     */
    public DecoderSettings(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    /**
     * Several slots share a type: securityLevel and backupSecurityLevel are both SecurityLevel,
     * and eight fields are Enable_State. Swapping two same-typed reads compiles and runs but
     * exchanges their values. A shift that puts an int read on an enum slot, or the reverse,
     * misaligns everything after it.
     */
    public void readFromParcel(Parcel parcel) {
        this.scanAttempts = parcel.readInt();
        this.beepEnabled = (Enable_State) parcel.readSerializable();
        this.scanTimeout = parcel.readInt();
        this.inverseType = (InverseType) parcel.readSerializable();
        this.aimerEnabled = (Enable_State) parcel.readSerializable();
        this.redundancyLevel = (RedundancyLevel) parcel.readSerializable();
        this.scanAngleType = (ScanAngleType) parcel.readSerializable();
        this.securityLevel = (SecurityLevel) parcel.readSerializable();
        this.readDelay = parcel.readInt();
        this.transmitCodeIdType = (TransmitCodeIDType) parcel.readSerializable();
        this.triggerType = (TriggerType) parcel.readSerializable();
        this.symbologyOneEnabled = (Enable_State) parcel.readSerializable();
        this.symbologyTwoEnabled = (Enable_State) parcel.readSerializable();
        this.interCharacterGapSize = (InterCharacterGapSize) parcel.readSerializable();
        this.illuminationDuration = parcel.readInt();
        this.illuminationPowerLevel = (IlluminationPowerLevel) parcel.readSerializable();
        this.aimerMode = (AimerMode) parcel.readSerializable();
        this.reservedEnabled = (Enable_State) parcel.readSerializable();
        this.reservedCount = parcel.readInt();
        this.extraEnabled = (Enable_State) parcel.readSerializable();
        this.extraTimeout = parcel.readInt();
        // minLength and maxLength are read back-to-back as the seventh and eighth ints, matching
        // writeToParcel.
        this.minLength = parcel.readInt();
        this.maxLength = parcel.readInt();
        this.aimingPowerLevel = (AimingPowerLevel) parcel.readSerializable();
        this.flagOneEnabled = (Enable_State) parcel.readSerializable();
        this.flagTwoEnabled = (Enable_State) parcel.readSerializable();
        this.repeatCount = parcel.readInt();
        this.backupSecurityLevel = (SecurityLevel) parcel.readSerializable();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Every field is written, including the reserved and extra ones, so the parcel layout has a
     * fixed number of entries however the fields are used. The flag argument is ignored.
     */
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(this.scanAttempts);
        dest.writeSerializable(this.beepEnabled);
        dest.writeInt(this.scanTimeout);
        dest.writeSerializable(this.inverseType);
        dest.writeSerializable(this.aimerEnabled);
        dest.writeSerializable(this.redundancyLevel);
        dest.writeSerializable(this.scanAngleType);
        dest.writeSerializable(this.securityLevel);
        dest.writeInt(this.readDelay);
        dest.writeSerializable(this.transmitCodeIdType);
        dest.writeSerializable(this.triggerType);
        dest.writeSerializable(this.symbologyOneEnabled);
        dest.writeSerializable(this.symbologyTwoEnabled);
        dest.writeSerializable(this.interCharacterGapSize);
        dest.writeInt(this.illuminationDuration);
        dest.writeSerializable(this.illuminationPowerLevel);
        dest.writeSerializable(this.aimerMode);
        dest.writeSerializable(this.reservedEnabled);
        dest.writeInt(this.reservedCount);
        dest.writeSerializable(this.extraEnabled);
        dest.writeInt(this.extraTimeout);
        dest.writeInt(this.minLength);
        dest.writeInt(this.maxLength);
        dest.writeSerializable(this.aimingPowerLevel);
        dest.writeSerializable(this.flagOneEnabled);
        dest.writeSerializable(this.flagTwoEnabled);
        dest.writeInt(this.repeatCount);
        // backupSecurityLevel is the last entry; readFromParcel ends on the same field, so
        // anything appended must be added at the end of both methods.
        dest.writeSerializable(this.backupSecurityLevel);
    }

    /**
     * Android's unmarshalling reads this static field; createFromParcel and newArray forward to
     * the typed fromParcel and arrayOf helpers.
     */
    public static final Creator<DecoderSettings> CREATOR = new Creator() {
        public DecoderSettings fromParcel(Parcel in) {
            return new DecoderSettings(in);
        }

        public DecoderSettings[] arrayOf(int size) {
            return new DecoderSettings[size];
        }

        public Object createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        public Object[] newArray(int size) {
            return this.arrayOf(size);
        }
    };

}
