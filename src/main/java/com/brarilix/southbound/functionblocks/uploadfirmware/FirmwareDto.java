/*
 * Wraps one Spring WebFlux multipart file part as the request body of the firmware upload job,
 * with Lombok accessors.
 */
package com.brarilix.southbound.functionblocks.uploadfirmware;

import com.brarilix.southbound.functionblocks.BaseDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.http.codec.multipart.FilePart;

/**
 * The firmware image to upload.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FirmwareDto implements BaseDto {
    private FilePart file;
}
