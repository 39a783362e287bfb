/*
 * Data holder for the signaling state: a nullable Boolean, with accessors and constructors
 * generated by Lombok.
 */
package com.brarilix.southbound.functionblocks.signaling;

import com.brarilix.southbound.functionblocks.BaseDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SignalingDto implements BaseDto {
  private Boolean signaling;
}
