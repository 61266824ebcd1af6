/*
 * Loads one task record from a resource file laid out as a 2-byte count, a table of 4-byte record
 * offsets indexed by mid, and the records themselves. load opens the file, seeks to the record for
 * mid and hands the reader to readFrom, which fills the fields in the fixed order the file stores
 * them. print dumps the fields to standard output, and clear drops the string and array references
 * while the numeric fields keep their values.
 */
package com.game.task;

import com.game.base.ResourceReader;
import java.io.IOException;

final class TaskData {
	public int mid;
	public byte type;

	public String title;
	public String description;
	public String summary;
	public String scriptName;

	public short prize;

	public byte finishNpcSubId;
	public short finishNpcId;
	public short finishNpcExValue;

	public byte value0;
	public byte value1;

	/**
	 * Parameter values whose layout depends on type: pairs for types 0 and 1, five values for type
	 * 3.
	 */
	public short[] paras;

	public TaskData() {
	}

	public final void print() {
		System.out.println("MID:" + this.mid);
		System.out.println(this.title);
		System.out.println(this.description);
		System.out.println(this.summary);
		System.out.println("prize:" + this.prize);
		System.out.println("mScriptName:" + this.scriptName);
		System.out.println("mTaskType:" + this.type);
		System.out.println("mFinishNpcId:" + this.finishNpcId);
		System.out.println("mFinishNpcSubId:" + this.finishNpcSubId);
		System.out.println("mFinishNpcExValue:" + this.finishNpcExValue);
		System.out.println("mValue0:" + this.value0);
		System.out.println("mValue1:" + this.value1);
		if (this.paras != null) {
			// The count printed is half the array length, which is the pair count for types 0 and
			// 1; a type 3 record's five values print as 2.
			System.out.print("mTaskPara:" + this.paras.length / 2 + " ");
			for (int idx = 0; idx < this.paras.length; ++idx)
				System.out.print(this.paras[idx] + " ");

			System.out.println();
		} else {
			System.out.println("mTaskPara:null");
		}
	}

	public final void clear() {
		if (this.title != null)
			this.title = null;
		if (this.description != null)
			this.description = null;
		if (this.paras != null)
			this.paras = null;
		if (this.summary != null)
			this.summary = null;
		if (this.scriptName != null)
			this.scriptName = null;
	}

	/**
	 * The reads must follow the record's byte order exactly, because each field is read straight
	 * after the previous one with no tags or lengths between them.
	 */
	public final void readFrom(ResourceReader _reader, int txtid)
			throws IOException {
		this.title=_reader.readLengthPrefixedString();
		System.out.println(this.title);
		this.type= (byte) _reader.readUnsignedByte();
		System.out.println(this.type);
		this.finishNpcId =  _reader.readShort();
		System.out.println(this.type);
		this.finishNpcSubId = (byte)_reader.readUnsignedByte();
		System.out.println(this.type);
		this.finishNpcExValue = _reader.readShort();
		System.out.println("mFinishNpcExValue"+this.finishNpcExValue);
		this.scriptName=_reader.readLengthPrefixedString();
		System.out.println(this.scriptName);
		// The string "n" marks a task with no script, which is stored as null.
		if(this.scriptName.equals("n"))this.scriptName=null;
		this.description=_reader.readLengthPrefixedString();
		// The record stores no summary, so a fixed placeholder is used.
		this.summary="none";
		this.value0 = (byte) _reader.readUnsignedByte();
		this.value1 = (byte) _reader.readUnsignedByte();
		int para_count = 0;
		// types 0 and 1 hold a count followed by pairs; type 3 holds five fixed values
		if (this.type == 0 || this.type == 1) {
			para_count = _reader.readUnsignedByte();
			// Pairs are interleaved: an even index holds a signed short and the next index an
			// unsigned byte, so a count of 2 gives 4 entries.
			this.paras = new short[para_count * 2];
			for (int idx = 0; idx < para_count; ++idx) {
				this.paras[idx * 2] = _reader.readShort();
				this.paras[idx * 2 + 1] = (short) _reader.readUnsignedByte();
			}
		} else if (this.type == 3) {

			this.paras = new short[5];
			this.paras[0] = (short) _reader.readUnsignedByte();
			this.paras[1] = (short) _reader.readUnsignedByte();
			this.paras[2] = _reader.readShort();
			this.paras[3] = _reader.readShort();
			this.paras[4] = (short) _reader.readUnsignedByte();

		}
	}

	public final void load(String path, int mid)
			throws Exception {
		this.mid = mid;
		System.out.println(path+" "+ mid);
		ResourceReader reader = new ResourceReader(path);
		int tcnt = reader.readShort();
		System.out.println("tcnt:"+tcnt);
		reader.skip(mid * 4);
		int toff = reader.readInt();
		System.out.println("toff:"+toff);
		// the stored offset counts from the file start; skip relative to the current position
		toff -= (2 + (mid + 1) * 4);
		reader.skip(toff);
		System.out.println("toff:"+toff);
		this.readFrom(reader,this.mid);
		reader.close();

	}
}
