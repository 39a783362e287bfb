/*
 * Data object returned by the firmware status function block, wrapping one UploadStatus; Lombok
 * generates the accessors and both constructors.
 */
package com.brarilix.southbound.functionblocks.firmwarestatus;

import com.brarilix.southbound.functionblocks.BaseDto;
import com.brarilix.southbound.functionblocks.UploadStatus;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Status of firmware upload.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class FirmwareStatusDto implements BaseDto {

    private UploadStatus firmwareStatus;
}
